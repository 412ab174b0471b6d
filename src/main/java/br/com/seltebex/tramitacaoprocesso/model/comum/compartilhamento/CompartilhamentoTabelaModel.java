/*
 * JPA entity mapped to COMPARTILHAMENTOTABELA that links a client user to a table name and to a
 * second client id; CompartilhamentoTabelaDAO reads it by user and table. Lombok generates the
 * accessors, and equality uses only the primary key.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "COMPARTILHAMENTOTABELA")
public class CompartilhamentoTabelaModel {
    
    /**
     * Hibernate's UUIDGenerator fills the key on persist, and uuid-char stores each UUID as text.
     */
    @Id
    @EqualsAndHashCode.Include
    @Column(name = "IDCOMPARTILHAMENTOTABELA")
    @GenericGenerator(name = "CompartilhamentoTabelaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "CompartilhamentoTabelaUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idCompartilhamentoTabela;
    
    @NotNull
    @Type(type = "uuid-char")
    private UUID idClientePaiTabela;
    
    @NotNull
    @Type(type = "uuid-char")
    private UUID idClienteUsuario;
    
    /**
     * Matched by exact string in the DAO query; at most 200 characters.
     */
    @NotNull
    @Length(max = 200)
    private String tabela;
    
}
