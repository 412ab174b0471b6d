/*
 * Carries one process-opening attachment between the form and ProcessoAnexoModel. The model-based
 * constructor loads content from a directory, preferring the signed copy, and derives size and
 * extension. popularProcessoAnexoModelAtravesDoFormulario writes the form's content hash, name and
 * description back onto a model.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

@NoArgsConstructor
@Data
public class AnexoAberturaVO {
	private UUID id;
	private UUID idDocumentoMesaVirtual;
	public String anexo;
	public String nome;
	public String nomeArquivoLocal;
	public String mime;
	public Boolean assinar;
	public Boolean paginar;
	public String descricao;
	public Integer tamanho;	
	private Boolean usuarioJaAssinou;
	private Boolean docMesaVirtual;
	private String extensao;
	private UUID idAssinaturaPendente;
	private String assinaturaBase64;
	
	public AnexoAberturaVO(ProcessoAnexoModel anexo, ProcessoAnexoAssinaturaModel anexoAssinatura, String diretorio) {
		this.id = anexo.getIdProcessoAnexo();
		// A non-null signature record makes the signed content replace the original, so tamanho
		// measures the signed text.
		if (anexoAssinatura != null) {
			this.anexo = new String(anexoAssinatura.getAnexoAssinado(diretorio));
			this.tamanho = anexoAssinatura.getAnexoAssinado(diretorio).length();
		} else {
			this.anexo = new String(anexo.getAnexo(diretorio));
			this.tamanho = anexo.getAnexo(diretorio).length(); 
		}
		this.nome = PDFUtil.normalizarExtensaoPdf(anexo.getNome());
		String[] nome = this.nome.split("\\.");
		// The last dot-separated part becomes the extension, so "ata.final.pdf" gives ".pdf". A
		// name with no dot falls back to ".pdf".
		this.extensao = nome.length > 1 ? ("." + nome[nome.length-1]) : ".pdf";
		this.assinar = false;
		this.descricao = anexo.getDescricao(); 
	}
	
	public ProcessoAnexoModel popularProcessoAnexoModelAtravesDoFormulario(final ProcessoAnexoModel anexo) {
		if (this.anexo != null && !this.anexo.isBlank()) {
			// A name-based UUID of the content bytes serves as the hash, so identical content
			// yields the same value. Blank content leaves the model's hash unchanged.
			anexo.setHashAnexo(UUID.nameUUIDFromBytes(this.anexo.getBytes()).toString());
		}
		
		if (this.nome != null && !this.nome.isBlank()) {
			anexo.setNome(PDFUtil.normalizarExtensaoPdf(this.nome));	
		} else {
			// Null or blank form values clear the model field rather than keep its earlier value.
			anexo.setNome(null);
		}
		
		if (this.descricao != null && !this.descricao.isBlank()) {
			anexo.setDescricao(this.descricao);	
		} else {
			anexo.setDescricao(null);
		}
		return anexo;
	}
	
	public AnexoAberturaVO(String nome, String anexo) {
		super();
		this.nome = PDFUtil.normalizarExtensaoPdf(nome);
		this.anexo = anexo;
	}
}
