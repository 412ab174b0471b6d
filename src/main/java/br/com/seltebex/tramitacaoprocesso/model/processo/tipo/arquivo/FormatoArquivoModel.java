/*
 * Maps the FORMATOARQUIVO table of file formats, each with a description and a format text of up
 * to 250 characters. TipoArquivoModel points to one of these rows through formatoAceito.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "FORMATOARQUIVO")
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class FormatoArquivoModel {

    /**
     * No generator is declared, so each row supplies its own id value.
     */
    @Id
    @Column(name = "IDFORMATOARQUIVO")
    @Getter
    @Setter
    @EqualsAndHashCode.Include
    private Integer idFormatoArquivo;
    
    @Getter
    @Setter
    @NotNull
    @Length(max = 250)
    private String descricao;

    @Getter
    @Setter
    @NotNull
    @Length(max = 250)
    private String formato;

}
