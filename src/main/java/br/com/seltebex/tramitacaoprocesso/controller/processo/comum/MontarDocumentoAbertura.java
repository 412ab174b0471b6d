/*
 * Fills a template at process opening, when no process data exists yet. The current date and time
 * and the logged user's name are written in, and every other handled tag is set to "Não
 * Informado". As in MontarDocumento, each tag is replaced in both its getTag() and getTagNormal()
 * forms with String.replaceAll, and each step works on the text left by the one before. The
 * occurrence tags and the final forecast date are not replaced here, so they remain in the
 * returned text as they were.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.comum;

import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.modelo.documento.TagsDocumento;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.UUID;

public class MontarDocumentoAbertura {
	
	/**
	 * Substitui o conteúdo como vazio/nao informado.
	 */
	public static String getDocumentoParaAbertura(String doc, TramitacaoProcessoSessaoJwt sessaoJwt, UUID idCliente) {
		// documento is reassigned after each replaceAll, since String is immutable and replaceAll
		// returns a new text.
		String documento = doc;
		
		// O usuário do sistema realiza a operação (logado no sistema).
		ContaControlador contaControlador = new ContaControlador();
		// The name is looked up once, before any replacement, from the session's user id, so
		// sessaoJwt must be non-null. Unlike MontarDocumento, the operator is always the logged
		// user, with no "Requerente Web" case.
		String usuario = contaControlador.obterNomeUsuario(sessaoJwt.getIdUsuario());

		// Data e hora atual.
		documento = documento.replaceAll(TagsDocumento.DATA_HORA_ATUAL.getTag(),
				TreatDate.getDate(TreatDate.getAgoraTimestamp(), "dd/MM/yyyy HH:mm"));
		// The clock is read separately for each tag form, and each reading is formatted as
		// dd/MM/yyyy HH:mm.
		documento = documento.replaceAll(TagsDocumento.DATA_HORA_ATUAL.getTagNormal(),
				TreatDate.getDate(TreatDate.getAgoraTimestamp(), "dd/MM/yyyy HH:mm"));

		documento = documento
				.replaceAll(TagsDocumento.OPERADOR_LOGADO.getTag(), usuario);
		documento = documento.replaceAll(
				TagsDocumento.OPERADOR_LOGADO.getTagNormal(),
				usuario);

		// From here on each tag gets the fixed text "Não Informado", which contains no dollar sign
		// or backslash and so needs no quoting.
		documento = documento.replaceAll(TagsDocumento.DATA_INICIO.getTag(), "Não Informado");
		documento = documento.replaceAll(TagsDocumento.DATA_INICIO.getTagNormal(),
				"Não Informado");

		documento = documento.replaceAll(TagsDocumento.DESCRICAO_PROCESSO.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.DESCRICAO_PROCESSO.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.EMAIL_CONTATO.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.EMAIL_CONTATO.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.ENTIDADE.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.ENTIDADE.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(
				TagsDocumento.ETAPA_PROCESSO.getTag(),
				"Não Informado");
		documento = documento.replaceAll(
				TagsDocumento.ETAPA_PROCESSO.getTagNormal(),
				"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.NOME_CONTATO.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.NOME_CONTATO.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.NUMERO_PROCESSO.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.NUMERO_PROCESSO.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.RESPONSAVEL_LOCAL.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.RESPONSAVEL_LOCAL.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.TIPO_PROCESSO.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.TIPO_PROCESSO.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.CELULAR_CONTATO.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.CELULAR_CONTATO.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.CELULAR_REQUERENTE.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.CELULAR_REQUERENTE.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.CPF_CNPJ_REQUERENTE.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.CPF_CNPJ_REQUERENTE.getTagNormal(),"Não Informado");
		
		documento = documento.replaceAll(TagsDocumento.REQUERENTE.getTag(),"Não Informado");
		documento = documento.replaceAll(TagsDocumento.REQUERENTE.getTagNormal(),"Não Informado");
		
		// Returns the text with the date, the operator and the placeholder fields filled in.
		return documento;
	}
}
