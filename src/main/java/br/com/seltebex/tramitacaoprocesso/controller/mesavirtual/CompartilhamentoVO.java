/*
 * Carries a request to share documents from a virtual desk folder or drawer with places and
 * people, with validation constraints on its fields. The no-arg constructor and setters serve
 * binding from input, while the two-argument constructor builds a ready-to-insert request straight
 * from an upload result.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoUploadResultadoVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoUploadVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.validador.DataDepoisDeHoje;
import br.com.seltebex.tramitacaoprocesso.controller.validador.TemUmaListaPreenchida;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.TipoAcesso;

import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode
@TemUmaListaPreenchida(campos = {"idsLocalTramitacao", "codigosPessoas"})
public class CompartilhamentoVO {

	private UUID idMesaVirtualGaveta;
	private UUID idMesaVirtualPasta;
	private UUID idLocalTramitacao;
	@NotNull
	private List<UUID> idsLocalTramitacao = new ArrayList<>();
	private List<UUID> idsDocumento;
	private Integer codigoPessoa;
	@NotNull
	private List<Integer> codigosPessoas = new ArrayList<>();
	private String nome;
	private TipoAcesso tipoAcesso;
	@DataDepoisDeHoje
	private Timestamp dataPrazoAcesso;
	@NotNull
	private boolean compartilhadoComigo;
	private boolean inserirCompartilhamento;
	
	// Builds an insert request that gives the upload's chosen person edit access to every uploaded
	// document that has an id; no place ids are added, so the person list is the only filled list.
	public CompartilhamentoVO(DocumentoUploadResultadoVO documentoUploadRespVO, DocumentoUploadVO documentoUploadVO) {
		this.idsLocalTramitacao = new ArrayList<>();
		this.idMesaVirtualPasta = documentoUploadVO.getIdMesaVirtualPasta();
		// List.of yields an immutable one-element list and throws if the person code is null.
		this.codigosPessoas = List.of(documentoUploadRespVO.getCodPessoaCompartilhar());
		this.compartilhadoComigo = false;
		this.inserirCompartilhamento = true;
		this.tipoAcesso = TipoAcesso.EDITAR;
		// Documents without an id are dropped, so an upload of two documents where one has no id
		// gives a one-element list.
		this.idsDocumento = documentoUploadRespVO.getDocumentosCarregados().stream().map(DocumentoVO::getIdDocumento).filter(Objects::nonNull).toList();
	}

}
