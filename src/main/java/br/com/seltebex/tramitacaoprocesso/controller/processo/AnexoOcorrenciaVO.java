/*
 * Carries one process attachment between the model and the screen. The three-argument constructor
 * loads content from a directory, and popularProcessoAnexoModelAtravesDoFormulario writes edited
 * values back onto a model. Names pass through PDFUtil.normalizarExtensaoPdf both on the way in
 * and on the way out. The two-argument constructor builds a bare name-and-content instance.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

@Data
@NoArgsConstructor
public class AnexoOcorrenciaVO {
	private UUID id;
	private UUID idDocumentoMesaVirtual;
	public String anexo;
	public String nome;
	public Boolean assinar;
	public Boolean sinalizar;
	public Boolean paginar;
	public String descricao;
	public Integer tamanho;
	public Integer codigo;
	private Boolean modeloDocumento = false;
	private Boolean modeloDocumentoEmConversao = false;
	private Boolean docMesaVirtual;
	private UUID idAssinaturaPendente;
	private String assinaturaBase64;
	
	public AnexoOcorrenciaVO(ProcessoAnexoModel anexo, ProcessoAnexoAssinaturaModel anexoAssinatura, String diretorio) {
		this.id = anexo.getIdProcessoAnexo();

		// When a signature record is given, the signed content replaces the original; tamanho is
		// the character length of that same content, read a second time from the directory.
		if (anexoAssinatura != null) {
			this.anexo = new String(anexoAssinatura.getAnexoAssinado(diretorio));
			this.tamanho = anexoAssinatura.getAnexoAssinado(diretorio).length();
		} else {
			this.anexo = new String(anexo.getAnexo(diretorio));
			this.tamanho = anexo.getAnexo(diretorio).length();
		}

		if (anexo.getCodigo() != null)
			this.codigo = anexo.getCodigo();

		this.nome = PDFUtil.normalizarExtensaoPdf(anexo.getNome());
		this.assinar = false;
		
		this.descricao = anexo.getDescricao();
	}
	
	/**
	 * Metodo que substitui os dados de ProcessoAnexoModel pelos dados deste formulario
	 * @param anexo - ProcessoAnexoModel 
	 * @return - ProcessoAnexoModel com as alterações do formulario
	 * */
	public ProcessoAnexoModel popularProcessoAnexoModelAtravesDoFormulario(ProcessoAnexoModel anexo) {
		if (this.anexo != null && !this.anexo.isBlank()) {
			// Name-based UUID (type 3, MD5) of the content bytes in the platform default charset,
			// so identical content always yields the same hash.
			String hashAnexo = UUID.nameUUIDFromBytes(this.anexo.getBytes()).toString();
			anexo.setHashAnexo(hashAnexo);
		}

		// A null or blank name or description clears the model's value instead of keeping the old
		// one.
		if (this.nome != null && !this.nome.isBlank()) {
			anexo.setNome(PDFUtil.normalizarExtensaoPdf(this.nome));
		} else
			anexo.setNome(null);

		if (this.descricao != null && !this.descricao.isBlank())
			anexo.setDescricao(this.descricao);
		else
			anexo.setDescricao(null);
		return anexo;
	}
	
	public AnexoOcorrenciaVO(String nome, String anexo) {
		this.nome = PDFUtil.normalizarExtensaoPdf(nome);
		this.anexo = anexo;
	}
	
	
}
