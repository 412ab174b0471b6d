/*
 * JPA entity for the LOCAL table, identified by the composite key in the nested PK class (entity
 * code plus local code) rather than by idLocal. Lombok @Data generates the accessors, equals and
 * hashCode. The @NotNull fields are checked by Bean Validation, which is separate from database
 * constraints.
 */
package br.com.seltebex.tramitacaoprocesso.model.local;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;
import lombok.Data;

import java.io.Serializable;
import java.sql.Timestamp;

@Data
@Entity
@Table(name = "LOCAL")
public class LocalSCPModel {

    /**
     * Both key columns must be set before persisting, because each is declared nullable = false.
     */
    @EmbeddedId
    private PK pk;
    @NotNull
    private Integer idLocal;
    @NotNull
    private String nome;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private String cep;
    private Integer idServidor;
    @NotNull
    @NotNull
    private Integer operadorCriador;
    @NotNull
    private Timestamp dataCriacao;
    @NotNull
    private Integer operadorAtualizador;
    @NotNull
    private Timestamp dataAtualizacao;
    @NotNull
    private String flagVinculacaoBemCedido;

    @Embeddable
    @Data
    public static class PK implements Serializable {
        private static final long serialVersionUID = 1L;
        @Column(name = "CODENTIDADE", nullable = false)
        private Integer codEntidade;
        @Column(name = "CODLOCAL", nullable = false)
        private Integer codLocal;
    }
}
