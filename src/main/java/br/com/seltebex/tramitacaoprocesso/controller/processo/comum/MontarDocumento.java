/*
 * Fills a text template for a process by replacing each placeholder tag from TagsDocumento with a
 * value. The values come from the process, its requester, an occurrence, the flow's stages, the
 * session and account or person lookups. Every tag is replaced twice, once by its getTag() pattern
 * and once by its getTagNormal() pattern, and String.replaceAll reads both as regular expressions.
 * Each step works on the text left by the step before, so the order of the blocks matters when an
 * inserted value itself contains tag text. Missing or blank values become "Não Informado", and a
 * few fields call ContaControlador or PessoaControlador to resolve names.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.comum;

import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoOcorrenciaVO;
import br.com.seltebex.tramitacaoprocesso.model.modelo.documento.TagsDocumento;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * Has no state: getDocumento is a static function of its arguments plus the account and person
 * lookups it calls.
 */
public class MontarDocumento {

	/**
	 * Substitui o conteúdo encontrado.
	 */
	public static String getDocumento(String doc, ProcessoModel processo, ProcessoRequerenteModel requerente,
			ProcessoOcorrenciaVO processoOcorrencia, List<EtapaProcessoModel> etapas, TramitacaoProcessoSessaoJwt sessaoJwt,
			UUID idCliente) {

		// Soma da previsão de tempo de resolução do processo.
		Integer diasProFim = 0;
		// Sums getTempoMaximo over all stages to give the days added to the creation date below.
		// etapas must not be null, and an empty list leaves 0, so the forecast equals the creation
		// date. Example: stages of 5 and 10 give 15, so a process created on day 1 of a month is
		// forecast for day 16.
		for (EtapaProcessoModel etapa : etapas)
			diasProFim = (diasProFim + etapa.getTempoMaximo());

		// Strings are immutable, so every replaceAll below returns a new text that is assigned
		// back to documento; dropping an assignment would lose that replacement.
		String documento = doc;

		// Data da previsão final do processo.
		documento = documento.replaceAll(
				TagsDocumento.DATA_PREVISAO_FINAL.getTag(),
				TreatDate.getDate(new Timestamp(TreatDate.adicionaDiasToDate(processo.getDataCriacao(), diasProFim).getTime()),
						"dd/MM/yyyy"));
		// The forecast is the creation date plus diasProFim days, formatted as dd/MM/yyyy, and it
		// is computed again here for the second tag form.
		documento = documento.replaceAll(
				TagsDocumento.DATA_PREVISAO_FINAL.getTagNormal(),
				TreatDate.getDate(new Timestamp(TreatDate.adicionaDiasToDate(processo.getDataCriacao(), diasProFim).getTime()),
						"dd/MM/yyyy"));

		// Data da previsão informada na ocorrência.
		if (processoOcorrencia.getDataPrevisao() != null) {
			// Occurrence dates have no blank check; only null falls back to "Não Informado".
			documento = documento.replaceAll(
					TagsDocumento.DATA_PREVISAO_OCORRENCIA.getTag(),
					TreatDate.getDate(processoOcorrencia.getDataPrevisao(), "dd/MM/yyyy"));
			documento = documento.replaceAll(
					TagsDocumento.DATA_PREVISAO_OCORRENCIA.getTagNormal(),
					TreatDate.getDate(processoOcorrencia.getDataPrevisao(), "dd/MM/yyyy"));
		} else {
			documento = documento.replaceAll(
					TagsDocumento.DATA_PREVISAO_OCORRENCIA.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.DATA_PREVISAO_OCORRENCIA.getTagNormal(),
					"Não Informado");
		}

		// Data da ocorrência.
		if (processoOcorrencia.getDataOcorrencia() != null) {
			documento = documento.replaceAll(
					TagsDocumento.DATA_OCORRENCIA.getTag(),
					TreatDate.getDate(processoOcorrencia.getDataOcorrencia(), "dd/MM/yyyy"));
			documento = documento.replaceAll(
					TagsDocumento.DATA_OCORRENCIA.getTagNormal(),
					TreatDate.getDate(processoOcorrencia.getDataOcorrencia(), "dd/MM/yyyy"));
		} else {
			documento = documento.replaceAll(
					TagsDocumento.DATA_OCORRENCIA.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.DATA_OCORRENCIA.getTagNormal(),
					"Não Informado");
		}

		// Descrição da processoOcorrencia.
		if (processoOcorrencia.getDescricao() != null) {
			// Trata o $ no uso do replaceAll()
			String descricao = Matcher.quoteReplacement(processoOcorrencia.getDescricao());
			// Quoting also covers backslashes, so the description is inserted literally and never
			// read as a group reference or escape.
			documento = documento.replaceAll(
					TagsDocumento.DESCRICAO_OCORRENCIA.getTag(),
					descricao);
			documento = documento.replaceAll(
					TagsDocumento.DESCRICAO_OCORRENCIA.getTagNormal(),
					descricao);
		} else {
			documento = documento.replaceAll(
					TagsDocumento.DESCRICAO_OCORRENCIA.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.DESCRICAO_OCORRENCIA.getTagNormal(),
					"Não Informado");
		}

		// Celular.
		if (processo.getCelularProcesso() != null && !processo.getCelularProcesso().isBlank()) {
			// Null and blank (only whitespace) both count as missing, because isBlank() is checked
			// after the null test.
			documento = documento.replaceAll(
					TagsDocumento.CELULAR_CONTATO.getTag(),
					processo.getCelularProcesso());
			documento = documento.replaceAll(
					TagsDocumento.CELULAR_CONTATO.getTagNormal(),
					processo.getCelularProcesso());
		} else {
			documento = documento.replaceAll(
					TagsDocumento.CELULAR_CONTATO.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.CELULAR_CONTATO.getTagNormal(),
					"Não Informado");
		}
		
		// Celular requerente.
		if (requerente != null && requerente.getCelular() != null && !requerente.getCelular().isBlank()) {
			// requerente may be null; the null test comes first, so its getters are called only on
			// a present requester. The same holds for CPF/CNPJ and name below.
			documento = documento.replaceAll(
					TagsDocumento.CELULAR_REQUERENTE.getTag(),
					requerente.getCelular());
			documento = documento.replaceAll(
					TagsDocumento.CELULAR_REQUERENTE.getTagNormal(),
					requerente.getCelular());
		} else {
			documento = documento.replaceAll(
					TagsDocumento.CELULAR_REQUERENTE.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.CELULAR_REQUERENTE.getTagNormal(),
					"Não Informado");
		}

		// CPF/CNPJ requerente.
		if (requerente != null && requerente.getCpfCnpj() != null && !requerente.getCpfCnpj().isBlank()) {
			documento = documento.replaceAll(
					TagsDocumento.CPF_CNPJ_REQUERENTE.getTag(),
					requerente.getCpfCnpj());
			documento = documento.replaceAll(
					TagsDocumento.CPF_CNPJ_REQUERENTE.getTagNormal(),
					requerente.getCpfCnpj());
		} else {
			documento = documento.replaceAll(
					TagsDocumento.CPF_CNPJ_REQUERENTE.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.CPF_CNPJ_REQUERENTE.getTagNormal(),
					"Não Informado");
		}

		// Data e hora atual.
		documento = documento.replaceAll(
				TagsDocumento.DATA_HORA_ATUAL.getTag(),
				TreatDate.getDate(TreatDate.getAgoraTimestamp(), "dd/MM/yyyy HH:mm"));
		// The clock is read separately for each tag form, and each reading is formatted as
		// dd/MM/yyyy HH:mm.
		documento = documento.replaceAll(
				TagsDocumento.DATA_HORA_ATUAL.getTagNormal(),
				TreatDate.getDate(TreatDate.getAgoraTimestamp(), "dd/MM/yyyy HH:mm"));

		// Data início.
		if (processo.getDataCriacao() != null) {
			// The start date is the creation date alone, with no time part.
			documento = documento.replaceAll(TagsDocumento.DATA_INICIO.getTag(),
					TreatDate.getDate(processo.getDataCriacao(), "dd/MM/yyyy"));
			documento = documento.replaceAll(TagsDocumento.DATA_INICIO.getTagNormal(),
					TreatDate.getDate(processo.getDataCriacao(), "dd/MM/yyyy"));
		} else {
			documento = documento.replaceAll(TagsDocumento.DATA_INICIO.getTag(),
					"Não Informado");
			documento = documento.replaceAll(TagsDocumento.DATA_INICIO.getTagNormal(),
					"Não Informado");
		}

		// Descrição do processo.
		if (processo.getDescricaoProcesso() != null && !processo.getDescricaoProcesso().isBlank()) {
			// Trata o $ no uso do replaceAll()
			String descricao = Matcher.quoteReplacement(processo.getDescricaoProcesso());
			
			documento = documento.replaceAll(
					TagsDocumento.DESCRICAO_PROCESSO.getTag(),
					descricao);
			documento = documento.replaceAll(
					TagsDocumento.DESCRICAO_PROCESSO.getTagNormal(),
					descricao);
		} else {
			documento = documento.replaceAll(
					TagsDocumento.DESCRICAO_PROCESSO.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.DESCRICAO_PROCESSO.getTagNormal(),
					"Não Informado");
		}

		// Email.
		if (processo.getEmailProcesso() != null && !processo.getEmailProcesso().isBlank()) {
			// Email and name values are quoted with Matcher.quoteReplacement, so any dollar sign
			// or backslash in them is kept literally.
			documento = documento.replaceAll(
					TagsDocumento.EMAIL_CONTATO.getTag(),
					Matcher.quoteReplacement(processo.getEmailProcesso()));
			documento = documento.replaceAll(
					TagsDocumento.EMAIL_CONTATO.getTagNormal(),
					Matcher.quoteReplacement(processo.getEmailProcesso()));
		} else {
			documento = documento.replaceAll(
					TagsDocumento.EMAIL_CONTATO.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.EMAIL_CONTATO.getTagNormal(),
					"Não Informado");
		}

		// Entidade no processo.
		ContaControlador contaControlador = new ContaControlador();
		// The client name comes from the process's own getIdCliente(), not from the idCliente
		// argument, which only affects the operator and the responsible person lookup.
		String entidade = contaControlador.obterNomeCliente(processo.getIdCliente());
		documento = documento.replaceAll(
				TagsDocumento.ENTIDADE.getTag(),
				entidade);
		documento = documento.replaceAll(
				TagsDocumento.ENTIDADE.getTagNormal(),
				entidade);

		// Etapa atual.
		if (processo.getEtapaProcesso() != null) {
			// Uses the name of the current stage set on the process; the stage list only feeds the
			// forecast.
			documento = documento.replaceAll(
					TagsDocumento.ETAPA_PROCESSO.getTag(),
					processo.getEtapaProcesso().getNome());
			documento = documento.replaceAll(
					TagsDocumento.ETAPA_PROCESSO.getTagNormal(),
					processo.getEtapaProcesso().getNome());
		} else {
			documento = documento.replaceAll(
					TagsDocumento.ETAPA_PROCESSO.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.ETAPA_PROCESSO.getTagNormal(),
					"Não Informado");
		}

		// Nome.
		if (processo.getNomeProcesso() != null && !processo.getNomeProcesso().isBlank()) {
			documento = documento.replaceAll(
					TagsDocumento.NOME_CONTATO.getTag(),
					Matcher.quoteReplacement(processo.getNomeProcesso()));
			documento = documento.replaceAll(
					TagsDocumento.NOME_CONTATO.getTagNormal(),
					Matcher.quoteReplacement(processo.getNomeProcesso()));
		} else {
			documento = documento.replaceAll(
					TagsDocumento.NOME_CONTATO.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.NOME_CONTATO.getTagNormal(),
					"Não Informado");
		}

		// Número do processo.
		if (processo.getCodigo() != null) {
			// The number is codigo and exercicio joined by a slash: codigo 15 and exercicio 3 give
			// "15/3", and a null exercicio leaves "15/". A null codigo gives "Não Informado"
			// whatever exercicio holds.
			String exercicio = "";
			if (processo.getExercicio() != null)
				exercicio = processo.getExercicio().toString();
			documento = documento.replaceAll(
					TagsDocumento.NUMERO_PROCESSO.getTag(),
					processo.getCodigo().toString() + "/" + exercicio);
			documento = documento.replaceAll(
					TagsDocumento.NUMERO_PROCESSO.getTagNormal(),
					processo.getCodigo().toString() + "/" + exercicio);
		} else {
			documento = documento.replaceAll(
					TagsDocumento.NUMERO_PROCESSO.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.NUMERO_PROCESSO.getTagNormal(),
					"Não Informado");
		}

		// O usuário do sistema realiza a operação (logado no sistema).
		String usuario = "Requerente Web";
		// A null idCliente means the operator is the logged user, looked up by the session's user
		// id, so sessaoJwt must then be non-null. Any other idCliente keeps the fixed label
		// "Requerente Web".
		if (idCliente == null)
			usuario = new ContaControlador().obterNomeUsuario(sessaoJwt.getIdUsuario());
		documento = documento.replaceAll(
				TagsDocumento.OPERADOR_LOGADO.getTag(),
				usuario);
		documento = documento.replaceAll(
				TagsDocumento.OPERADOR_LOGADO.getTagNormal(),
				usuario);

		// Se o processo possuir requerente.
		if (requerente != null && requerente.getNome() != null && !requerente.getNome().isBlank()) {
			documento = documento.replaceAll(
					TagsDocumento.REQUERENTE.getTag(),
					Matcher.quoteReplacement(requerente.getNome()));
			documento = documento.replaceAll(
					TagsDocumento.REQUERENTE.getTagNormal(),
					Matcher.quoteReplacement(requerente.getNome()));
		} else {
			documento = documento.replaceAll(
					TagsDocumento.REQUERENTE.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.REQUERENTE.getTagNormal(),
					"Não Informado");
		}

		// Nome do responsavel pelo local (Se tiver um local responsável).
		String responsavel = null;
		// Only an occurrence with a local triggers a lookup. The local's responsible PessoaModel
		// must be present, because its getCodigo() is called without a check. The person is then
		// searched by that code within idCliente.
		if (processoOcorrencia.getLocal() != null) {
			PessoaModel pessoa = processoOcorrencia.getLocal().getResponsavel();
			PessoaScpModel pes = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(pessoa.getCodigo(),
					idCliente);
			// A failed lookup yields "Usuário não encontrado", which differs from the "Não
			// Informado" used when there is no local at all.
			if (pes != null) {
				responsavel = pes.getNome();
			} else {
				responsavel = "Usuário não encontrado";
			}
		}
		// responsavel stays null only when the occurrence has no local.
		if (responsavel != null) {
			documento = documento.replaceAll(
					TagsDocumento.RESPONSAVEL_LOCAL.getTag(),
					responsavel);
			documento = documento.replaceAll(
					TagsDocumento.RESPONSAVEL_LOCAL.getTagNormal(),
					responsavel);
		} else {
			documento = documento.replaceAll(
					TagsDocumento.RESPONSAVEL_LOCAL.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.RESPONSAVEL_LOCAL.getTagNormal(),
					"Não Informado");
		}


		// Tipo do processo.
		if (processo.getTipoProcesso() != null) {
			// The text comes from the process type's getTipoProcesso() and is quoted, so dollar
			// signs and backslashes are kept literally.
			documento = documento.replaceAll(
					TagsDocumento.TIPO_PROCESSO.getTag(),
					Matcher.quoteReplacement(processo.getTipoProcesso().getTipoProcesso()));
			documento = documento.replaceAll(
					TagsDocumento.TIPO_PROCESSO.getTagNormal(),
					Matcher.quoteReplacement(processo.getTipoProcesso().getTipoProcesso()));
		} else {
			documento = documento.replaceAll(
					TagsDocumento.TIPO_PROCESSO.getTag(),
					"Não Informado");
			documento = documento.replaceAll(
					TagsDocumento.TIPO_PROCESSO.getTagNormal(),
					"Não Informado");
		}

		// Tags not handled above are left in the text unchanged.
		return documento;
	}
}
