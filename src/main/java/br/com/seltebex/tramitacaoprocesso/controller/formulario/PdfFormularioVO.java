/*
 * Moves a process attachment between ProcessoAnexoModel and the form as text. The main constructor
 * reads the attachment content from a directory, preferring the signed version when a signature
 * record is given. popularProcessoAnexoModelAtravesDoFormulario writes name, description, a
 * content hash and web visibility back onto a model. A second constructor builds an instance from
 * name and content only, and both constructors pass the name through
 * PDFUtil.normalizarExtensaoPdf.
 */
package br.com.seltebex.tramitacaoprocesso.controller.formulario;

import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.UUID;

@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class PdfFormularioVO {
    private UUID id;
    public String anexo;
    public String nome;
    public Boolean assinar;
    public String descricao;
    public Integer tamanho;

    private UUID idAssinaturaPendente;

    private String assinaturaBase64;

    public PdfFormularioVO(ProcessoAnexoModel anexo, ProcessoAnexoAssinaturaModel anexoAssinatura, String diretorio) {
        this.id = anexo.getIdProcessoAnexo();
        // The signed content wins whenever a signature record is passed. tamanho is the character
        // length of the same content, fetched by a second call.
        if (anexoAssinatura != null) {
            this.anexo = new String(anexoAssinatura.getAnexoAssinado(diretorio));
            this.tamanho = anexoAssinatura.getAnexoAssinado(diretorio).length();
        } else {
            this.anexo = new String(anexo.getAnexo(diretorio));
            this.tamanho = anexo.getAnexo(diretorio).length();
        }
        this.nome = PDFUtil.normalizarExtensaoPdf(anexo.getNome());
        // Starts unflagged for signing; idAssinaturaPendente and assinaturaBase64 are left null
        // here.
        this.assinar = false;
        this.descricao = anexo.getDescricao();
    }

    public ProcessoAnexoModel popularProcessoAnexoModelAtravesDoFormulario(ProcessoAnexoModel anexo) {

        if (this.anexo != null && !this.anexo.isBlank()) {
            // The hash is a name-based UUID of the content bytes in the platform charset, so
            // identical text yields the same hash. Null or blank content leaves the model's
            // existing hash unchanged.
            anexo.setHashAnexo(UUID.nameUUIDFromBytes(this.anexo.getBytes()).toString());
        }
        if (nome != null && !nome.isBlank()) {
            anexo.setNome(PDFUtil.normalizarExtensaoPdf(this.nome));
        } else {
            anexo.setNome(null);
        }
        if (descricao != null && !descricao.isBlank()) {
            anexo.setDescricao(this.descricao);
        } else {
            anexo.setDescricao(null);
        }

        // Set to true on every call, whatever the form holds.
        anexo.setVisualizaWeb(true);

        return anexo;
    }

    public PdfFormularioVO(String nome, String anexo) {
        this.nome = PDFUtil.normalizarExtensaoPdf(nome);
        this.anexo = anexo;
    }
}
