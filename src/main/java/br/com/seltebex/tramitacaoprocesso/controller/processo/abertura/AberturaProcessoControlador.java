/*
 * Opens a process from a submitted form. The form can come from an internal session, from an
 * integration call identified by an access key, or from a requester with a client id. cadastrar
 * picks the connection user and the client, then runs validarProcesso and resolverDestino. Only
 * when no error was collected does it open one transaction that saves the process, entity links,
 * requesters, the opening occurrence, attachments with signatures and form answers; it then
 * commits, logs and starts e-mail sending on a new thread. CHAVE_ACESSO is instance state: the
 * four-argument cadastrar sets it and the integration branch reads it.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.AcessoExternoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.AcessoExternoVO;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaAnexoQualificadaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioVO;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.PdfFormularioVO;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.PerguntaFormularioVO;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.OcorrenciaPessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AssinaturaAnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeDAO;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.formulario.FormularioRespostaModel;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormPerguntaModel;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormularioDAO;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormularioModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrigemProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoEntidadeModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo.TipoProcessoExternoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo.TipoProcessoExternoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoLocalModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.SequenciaDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.ValidadorDeDocumento;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.mensagem.TipoMensagem;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jakarta.persistence.PersistenceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class AberturaProcessoControlador {

	/**
	 * Compared with the process client after the commit: when they match, no opening e-mails are
	 * sent, even if an e-mail configuration exists for that client.
	 */
	private static final String ID_MUNICIPIO_TOLEDO = "c12e0cd4-a433-4c0d-b2bf-655a931b2f06";
	/**
	 * Session of the calling user. It is the connection user for internal openings and supplies
	 * the client when no idCliente is given. It is also handed to every controller this class
	 * creates, including the one used inside the e-mail thread.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;
	/**
	 * Access key for integration calls. Only the ResponseEntity overload of cadastrar assigns it,
	 * and the integration branch reads it to load the parameter record. Calling the three-argument
	 * cadastrar directly therefore uses whatever key this instance last received, or null.
	 */
	private UUID CHAVE_ACESSO = null;
	/**
	 * Attachment code given to the form PDF. cadastrarAnexosAberturaProcesso numbers ordinary
	 * attachments from 2 whenever a form PDF is present, so the PDF keeps code 1 without a clash.
	 */
	private static final int CODIGO_FORMULARIO = 1;

	/**
	 * Only linkConsultaProcessso uses this, to log the raw and the parsed link JSON.
	 */
	Logger logger = LoggerFactory.getLogger(AberturaProcessoControlador.class);

	public AberturaProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Rota de assinatura de um anexo durante a abertura do processo.
	 */
	enum RotaDeAssinaturaDeAnexo {
		LOGIN,
		QUALIFICADA,
		IDENTIFICACAO_POR_CERTIFICADO,
		/**
		 * Fallback route, signed through AssinaturaAnexoControlador.assinar with the certificate
		 * sent in the form.
		 */
		LEGADA
	}

	/**
	 * Escolhe a rota de assinatura para um anexo. O checkbox
	 * {@code assinaturaLogin} vence primeiro; depois a identificação por
	 * certificado; depois a qualificada, quando aplicável ao anexo; caso
	 * contrário, cai na legada.
	 */
	static RotaDeAssinaturaDeAnexo rotaDeAssinatura(ProcessoAnexoModel anexo, boolean assinaturaLogin, Boolean identificacaoPorCertificado) {
		if (assinaturaLogin) {
			return RotaDeAssinaturaDeAnexo.LOGIN;
		}
		// This point is reached only with assinaturaLogin false, so the helper always receives
		// false for it here. Its result, not the identification flag alone, decides this route.
		if (AssinaturaAnexoControlador.usarIdentificacaoPorCertificado(anexo, assinaturaLogin, identificacaoPorCertificado)) {
			return RotaDeAssinaturaDeAnexo.IDENTIFICACAO_POR_CERTIFICADO;
		}
		// Neither login nor certificate identification applies, so the anexo alone decides between
		// the qualified flow and the legacy one.
		return AssinaturaAnexoControlador.usarFluxoQualificado(anexo)
				? RotaDeAssinaturaDeAnexo.QUALIFICADA
				: RotaDeAssinaturaDeAnexo.LEGADA;
	}

	/**
	 * Delegates with no idCliente. Unless the form carries an origem, this runs as an internal
	 * opening under the session; CHAVE_ACESSO is not touched.
	 */
	public AberturaProcessoFormulario cadastrar(final AberturaProcessoFormulario formulario, final Integer entidade) {
		return cadastrar(formulario, null, entidade);
	}

	public ResponseEntity<AberturaProcessoFormulario> cadastrar(final AberturaProcessoFormulario formulario, final UUID idCliente, Integer entidade, UUID chaveAcesso) {

		// Must be stored before delegating, because the integration branch of the three-argument
		// cadastrar reads the key from this field rather than from a parameter.
		CHAVE_ACESSO = chaveAcesso;
		AberturaProcessoFormulario formularioRetornado = cadastrar(formulario, idCliente, entidade);
		formularioRetornado.getEsMensagens().getMensagens().get(0);
		// Only the first message decides the HTTP status: ERRO gives 400 and any other type gives
		// 200. Messages after the first are not inspected.
		if (formularioRetornado.getEsMensagens().getMensagens().get(0).getTipo() == TipoMensagem.ERRO) {
			return new ResponseEntity<>(formularioRetornado, HttpStatus.BAD_REQUEST);
		} else {
			return new ResponseEntity<>(formularioRetornado, HttpStatus.OK);
		}

	}

	/**
	 * Returns the same form it received, or a new one for null, carrying the messages and, at the
	 * normal end, the summary in retorno. Early exits before the transaction return the form with
	 * only its error messages set.
	 */
	public AberturaProcessoFormulario cadastrar(AberturaProcessoFormulario formulario, final UUID idCliente,
			final Integer entidade) {

		if (formulario == null) {
			formulario = new AberturaProcessoFormulario();
		}

		EsMensagens esMensagens = new EsMensagens();

		ProcessoModel processo = new ProcessoModel();

		// Integration is detected only by a non-null origem in the solicitation data. With no
		// idCliente and no origem, it runs as the session user with internal origin. With an
		// origem, it runs as the integration user with internal origin. With an idCliente but no
		// origem, it runs as the integration user and marks the process as opened by the
		// requester, which later decides AGUARDANDO_LIBERACAO.
		boolean integracao = formulario.getDadosSolicitacao().getOrigem() != null;
		final UsuarioLogado usuarioConexao;
		if (idCliente == null && !integracao) {
			usuarioConexao = this.sessaoJwt;
			processo
					.setIdCliente(new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO));
			processo.setOrigem(OrigemProcesso.PROCESSO_ABERTO_INTERNAMENTE);
		} else if (integracao) {
			// integração
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			processo.setIdCliente(
					new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO));
			processo.setOrigem(OrigemProcesso.PROCESSO_ABERTO_INTERNAMENTE);
		} else {
			// idCliente diferente de null, mas sem integração
			// processo aberto pelo requerente
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
			processo.setIdCliente(
					new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO));
			processo.setOrigem(OrigemProcesso.PROCESSO_ABERTO_REQUERENTE);
		}

		// Assigned exactly once inside the try below, before any use. It also chooses how entity
		// links are built inside the transaction.
		final boolean tipoFluxoTramitaEntreEntidades;
		List<UUID> idsClientesEmTipoFluxo = null;
		ConsultaProcessoVO retorno = new ConsultaProcessoVO();
		ParametroModel parametro = null;

		// Every read, the validation and the transaction share this connection. The
		// try-with-resources closes it on every exit, including the early returns.
		try (Conexao conexao = new Conexao(usuarioConexao)) {

			if (integracao) {

				// buscar parâmetro pela chave de acesso
				parametro = new ParametroControlador().retornarParametro(CHAVE_ACESSO, conexao);

				// Without a parameter record the integration has no client, so the call stops
				// before any other lookup.
				if (parametro == null) {
					esMensagens.adicionarNovoErro("Chave de acesso inválida.");
					formulario.setEsMensagens(esMensagens);
					return formulario;
				}

				// With a non-null client, buscarPessoa connects as the integration user through
				// its own connections. It returns an empty form rather than null when nothing
				// matches, hence the checks on getPessoa.
				PessoaFormulario popularPessoa = buscarPessoa(formulario.getDadosRequerente().getCpfCnpj(),
						parametro.getIdCliente());

				if (popularPessoa == null || popularPessoa.getPessoa() == null || popularPessoa.getPessoa() == null
						|| popularPessoa.getPessoa().getCpfCnpj() == null) {
					esMensagens.adicionarNovoErro("Pessoa não encontrada para preencher formulário");
					formulario.setEsMensagens(esMensagens);
					return formulario;
				}

				// popular dados do requerente com informações não deixadas pelo usuário
				popularDadosRequerente(popularPessoa, formulario);

				// popular dados do processo com informações não deixadas pelo usuário
				popularDadosProcesso(popularPessoa, formulario, parametro.getIdCliente(), conexao);

				// forçar aceite
				formulario.getDadosSolicitacao().setLiAceito(SimNao.S);

				if (formulario.getEsMensagens().contemErro()) {
					return formulario;
				}

				// From here on the process client is the parameter's client mapped for PROCESSO,
				// not the idCliente argument. The brasao, decree and e-mail lookups below all use
				// it.
				processo.setIdCliente(
						new ComumControlador().idClienteTabelas(parametro.getIdCliente(), TabelasCompartilhadas.PROCESSO));
			} else {
				// Outside integration the parameter record may be absent. validarProcesso then
				// refuses only requests carrying attachments or a form PDF, and the file directory
				// passed on later becomes null.
				parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(processo.getIdCliente());
			}

			// The brasao record is only passed on to the signing routines.
			BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(processo.getIdCliente());

			TipoFluxoProcessoModel tipoProcesso = new TipoFluxoProcessoDAO(conexao)
					.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(formulario.getDadosSolicitacao().getIdTipoFluxoProcesso());

			TipoProcessoExternoModel tipoExterno = null;

			if (formulario.getDadosSolicitacao().getIdTipoProcessoExterno() != null) {
				tipoExterno = new TipoProcessoExternoDAO(conexao)
						.buscarTipoProcessoExternoPorIdTipoProcessoExterno(
								formulario.getDadosSolicitacao().getIdTipoProcessoExterno());
			}

			LocalTramitacaoModel localRequisicao = null;

			if (formulario.getDadosRequerente().getIdLocalRequisicao() != null) {
				localRequisicao = new LocalTramitacaoDAO(conexao)
						.buscarLocalTramitacaoPorIdLocalTramitacao(
								formulario.getDadosRequerente().getIdLocalRequisicao());
			}

			// Holds every stage of the flow type. The initial stage is picked from this list, and
			// all tempoMaximo values are summed for the final date in the summary.
			List<EtapaProcessoModel> etapas = new TipoFluxoProcessoDAO(conexao)
					.listarEtapasProcessoPorIdTipoFluxoProcesso(tipoProcesso.getIdTipoFluxoProcesso());

			// This is null when no stage is marked INICIAL. resolverDestino reports that case.
			EtapaProcessoModel etapaInicial = etapas.stream()
					.filter(etapa -> etapa.getEtapa().equals(EtapaProcesso.INICIAL)).findFirst().orElse(null);

			// validarAnexos needs the decree in force to allow login signing.
			ArtigoDecretoAssinaturaModel decretoVigente = new ArtigoDecretoAssinaturaDAO(conexao)
					.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());

			final UUID idTipoFluxoProcesso = formulario.getDadosSolicitacao().getIdTipoFluxoProcesso();

			// Without a flow type id, the process is treated as staying within a single entity.
			if (idTipoFluxoProcesso != null) {
				tipoFluxoTramitaEntreEntidades = new TipoFluxoProcessoDAO(conexao)
						.tipoFluxoTramitaEntreEntidades(idTipoFluxoProcesso);
			} else {
				tipoFluxoTramitaEntreEntidades = false;
			}

			// validarProcesso returns its own messages, merged here. It stops at the first failing
			// stage, so later stages are not reported while an earlier one fails.
			esMensagens.adicionar(validarProcesso(formulario, parametro, tipoProcesso, tipoFluxoTramitaEntreEntidades, tipoExterno, localRequisicao,
					etapaInicial, processo.getIdCliente(), entidade, decretoVigente));

			// Resolve o local de tramitação de destino (e seu responsável) a partir do
			// assunto/etapa, respeitando o escopo de entidades.
			DestinoAberturaProcesso destino = null;
			if (!esMensagens.contemErro()) {
				// Builds the clients allowed for a chosen destination: the process client plus the
				// LOCAL_TRAMITACAO mapping of the originating client. The origin is the
				// parameter's client for integration, otherwise idCliente, or the session when
				// that is null. For example, process client A whose location mapping gives B
				// allows destinations of A or B.
				final UUID idClienteOrigem = integracao ? parametro.getIdCliente() : idCliente;
				final UUID idClienteLocais = idClienteOrigem == null
						? new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO)
						: new ComumControlador().idClienteTabelas(idClienteOrigem, TabelasCompartilhadas.LOCAL_TRAMITACAO);
				destino = resolverDestino(conexao, tipoProcesso, formulario.getDadosProcesso().getIdLocalTramitacao(),
						etapaInicial,
						Arrays.asList(processo.getIdCliente(), idClienteLocais),
						tipoFluxoTramitaEntreEntidades, esMensagens);
			}

			// Any validation or destination error ends the call here, before the transaction
			// begins, so nothing has been written.
			if (esMensagens.contemErro()) {
				formulario.setEsMensagens(esMensagens);
				return formulario;
			}

			ProcessoDAO processoDAO = new ProcessoDAO(conexao);

			processo = formulario.getDadosSolicitacao().popularProcessoModelAtravesDoFormulario(processo);
			// Aceite eletrônico quando não há entidade ou o assunto tem liberação automática externa.
			processo.setAceiteEletronico(entidade == null || tipoProcesso.getLiberacaoAutomaticaExterno().equals(SimNao.S));
			processo = formulario.getDadosProcesso().popularProcessoModelAtravesDoFormulario(processo);

			processo.setTipoProcesso(tipoProcesso);

			// Only the cadastral-update characteristic starts as not efetivado; every other
			// characteristic is efetivado at opening.
			if (TipoCaracteristica.GERAL_ATUALIZACAO_CADASTRAL.equals(tipoProcesso.getTipoCaracteristica())) {
				processo.setEfetivado(false);
			} else {
				processo.setEfetivado(true);
			}

			processo.setEtapaProcesso(etapaInicial);
			// The stage deadline counts tempoMaximo days from now; a tempoMaximo of 5 gives a
			// forecast five days after opening. etapaInicial is non-null here because
			// resolverDestino reports a missing initial stage as an error.
			processo.setDataPrevisaoEtapa(
					new Timestamp(TreatDate.adicionaDiasToDate(new Date(), etapaInicial.getTempoMaximo()).getTime()));

			Integer exercicio = TreatDate.getYear(new Date());
			processo.setExercicio(exercicio);

			// Requester openings of subjects without automatic external release wait for
			// liberation and get no code yet. Every other opening is numbered immediately below.
			if (OrigemProcesso.PROCESSO_ABERTO_REQUERENTE.equals(processo.getOrigem())
					&& tipoProcesso.getLiberacaoAutomaticaExterno().equals(SimNao.N)) {
				processo.setSituacao(SituacaoProcesso.AGUARDANDO_LIBERACAO);
			} else {

				processo.setSituacao(SituacaoProcesso.AGUARDANDO);

				Integer codigoSequenciaProcesso = new SequenciaDAO(conexao)
						.buscarUltimoCodigoSequenciaProcessoPorIdCliente(processo.getIdCliente());

				Integer codigo = processoDAO.buscarUltimoCodigoPorIdCliente(processo.getIdCliente(),
						TreatDate.getYear(new Date()));

				// The code is the sequence value when that exceeds the year's last code, otherwise
				// the last code plus one. Sequence 120 with last code 118 gives 120; sequence 118
				// with last code 118 gives 119. The sequence is read per client, while the last
				// code is read per client and year.
				processo.setCodigo(codigoSequenciaProcesso > codigo ? codigoSequenciaProcesso : codigo + 1);
			}

			String nomeRequerente = null;

			// With a requisition location, the requester shown in the summary is the location's
			// name. Otherwise the name is taken from the principal requester saved below.
			if (formulario.getDadosRequerente().getIdLocalRequisicao() != null) {

				LocalTramitacaoModel local = new LocalTramitacaoDAO(conexao)
						.buscarLocalTramitacaoPorIdLocalTramitacao(
								formulario.getDadosRequerente().getIdLocalRequisicao());

				local.setIdLocalTramitacao(formulario.getDadosRequerente().getIdLocalRequisicao());

				processo.setLocalRequisicao(local);
				nomeRequerente = local.getNome();
			}

			// destino is non-null here: resolverDestino returns null only after adding an error,
			// and any error has already returned above.
			final LocalTramitacaoModel localTramitacao = destino.getLocalTramitacao();
			final LocalTramitacaoPessoaModel localTramitacaoPessoaResp = destino.getResponsavel();

			// Looks up the responsible person's SCP record only to put its name in the summary.
			PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(
					localTramitacaoPessoaResp.getPessoa().getCodigo(), processo.getIdCliente());

			// Integration calls may carry their own creation date. parseDate returns null for a
			// missing date and reports a bad one through the form's messages, so those are checked
			// before anything is saved.
			if (integracao) {
				Timestamp dataCriacao = parseDate(formulario);
				if (formulario.getEsMensagens().contemErro()) {
					return formulario;
				}

				processo.setDataCriacao(dataCriacao);
			}

			// The transaction starts only after every read and check. Everything up to the commit
			// or rollback below is written inside it.
			conexao.beginTransaction();

			try {

				// For a flow type that does not cross entities, both clients are linked only when
				// the destination belongs to another client; process client A with a destination
				// of client B yields links to B and A, and a destination of A yields none. For a
				// flow type that crosses entities, every client registered for it is linked.
				if (!tipoFluxoTramitaEntreEntidades) {

					if (localTramitacao != null
							&& !localTramitacao.getIdCliente().equals(processo.getIdCliente())) {

						idsClientesEmTipoFluxo = Arrays.asList(localTramitacao.getIdCliente(),
								processo.getIdCliente());
					}

				} else {
					idsClientesEmTipoFluxo = new TipoFluxoProcessoDAO(conexao).idsClientesEmTipoFluxo(idTipoFluxoProcesso);

				}

				// The process is saved first; the entity links use its generated id, and the
				// requesters, occurrence and attachments reference it.
				processo = processoDAO.gravar(processo);

				if (idsClientesEmTipoFluxo != null && idsClientesEmTipoFluxo.size() > 0) {
					for (UUID idClienteTipoFluxo : idsClientesEmTipoFluxo) {
						ProcessoEntidadeModel processoEntidade = new ProcessoEntidadeModel(processo.getIdProcesso(),
								idClienteTipoFluxo);
						processoEntidade = processoDAO.gravar(processoEntidade);

						// A failed link save adds an error and stops the loop. The later steps
						// still run, but the error makes the code below roll back instead of
						// committing.
						if (processoEntidade == null) {
							esMensagens.adicionarNovoErro("Erro ao cadastrar processo.");
							break;
						}
					}
				}

				ProcessoRequerenteModel requerentePrincipal = null;
				PessoaModel pessoaEProcessos = null;

				// A principal requester is saved only when there is no requisition location. When
				// it has a CPF/CNPJ, the SCP person is created if missing or reused by its code,
				// then synchronised into the process person records. That synchronised person
				// later marks who owns each attachment.
				if (formulario.getDadosRequerente().getIdLocalRequisicao() == null) {
					requerentePrincipal = cadastrarRequerentePrincipal(formulario.getDadosRequerente(), processo, conexao);
					nomeRequerente = requerentePrincipal.getNome();

					if (requerentePrincipal.getCpfCnpj() != null) {
						PessoaFormulario pessoaRequerente = new PessoaControlador(sessaoJwt)
								.buscarPessoaScpPorCpfCnpj(
										requerentePrincipal.getCpfCnpj(), processo.getIdCliente());

						PessoaScpModel requerenteParaSincronizar;
						if (pessoaRequerente == null) {
							requerenteParaSincronizar = new PessoaControlador(sessaoJwt)
									.cadastrarRequerente(requerentePrincipal, processo.getIdCliente());
						} else {
							requerenteParaSincronizar = new PessoaScpModel();
							requerenteParaSincronizar.setCodPessoa(pessoaRequerente.getPessoa().getCodigo());
						}
						// The synchronisation receives the parameter's client for integration;
						// otherwise it receives the idCliente argument, which is null for internal
						// openings.
						pessoaEProcessos = sincronizarRequerenteScpNoEProcessos(requerenteParaSincronizar, usuarioConexao, integracao ? parametro.getIdCliente() : idCliente);
					}
				}

				if (formulario.getDadosRequerente().getRequerentesAdicionais() != null) {
					// Extra requesters take their secrecy from the subject's sigiloso flag, not
					// from the principal's own choice.
					cadastrarRequerentesAdicionais(formulario.getDadosRequerente(),
							SimNao.S.equals(tipoProcesso.getSigiloso()), processo, conexao);
				}

				// The single opening occurrence ties the process to the destination location and
				// its responsible person. The attachments and signatures saved below point to it.
				ProcessoOcorrenciaModel ocorrencia = cadastrarOcorrenciaAberturaProcesso(localTramitacao, localTramitacaoPessoaResp,
						formulario.getDadosRequerente().getNivelUrgencia(), processo, conexao);

				// Returns only the attachments marked for signing, which later decides whether the
				// signature e-mail goes out. The file directory is null when no parameter record
				// exists.
				List<ProcessoAnexoModel> anexosAberturaProcesso = cadastrarAnexosAberturaProcesso(formulario, parametro != null ? parametro.getDiretorioArquivo() : null,
						processo, ocorrencia, requerentePrincipal, brasao, conexao, pessoaEProcessos);

				// Only FORMULARIO subjects store question answers and the form PDF; the PDF takes
				// CODIGO_FORMULARIO as its attachment code.
				if (tipoProcesso.getTipoCaracteristica().equals(TipoCaracteristica.FORMULARIO)) {
					cadastrarFormularioProcesso(formulario, processo, ocorrencia, requerentePrincipal, brasao,
							CODIGO_FORMULARIO, parametro != null ? parametro.getDiretorioArquivo() : null, conexao);
				}

				retorno.setId(processo.getIdProcesso());
				retorno.setDataInicial(processo.getDataCriacao());
				retorno.setOrigem(processo.getOrigem());
				retorno.setCodigo(processo.getCodigo());
				retorno.setExercicio(processo.getExercicio());
				retorno.setTipoProcesso(tipoProcesso.getTipoProcesso());
				retorno.setEtapaProcessoAtual(etapaInicial.getNome());

				// Anonymous subjects never expose the requester name in the summary.
				if (TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())) {
					retorno.setNomeRequerente("Anônimo");
				} else {
					retorno.setNomeRequerente(nomeRequerente);
				}

				retorno.setDescricao(processo.getDescricaoProcesso());
				// The responsible name stays null when no SCP record matched the responsible
				// person's code.
				retorno.setNomeResponsavel(pessoaScp != null ? pessoaScp.getNome() : null);
				retorno.setLiberacaoAutomaticaExterno(processo.getTipoProcesso().getLiberacaoAutomaticaExterno().equals(SimNao.S));

				// The final date adds the tempoMaximo of every stage to the creation date. Stages
				// of 5, 10 and 3 days give a final date 18 days after creation.
				Integer diasProFim = etapas.stream().mapToInt(etapa -> etapa.getTempoMaximo()).sum();
				retorno.setDataFinal(new Timestamp(
						TreatDate.adicionaDiasToDate(processo.getDataCriacao(), diasProFim).getTime()));

				if (processo.getSituacao().equals(SituacaoProcesso.AGUARDANDO_LIBERACAO)) {
					retorno.setMensagemLiberacao(
									"Solicitação de abertura do processo web foi realizada com sucesso. Aguarde a liberação.\n"
									+ "Após a liberação, o nº do processo criado será enviado ao e-mail informado na abertura do processo.");
				}

				// Loaded inside the transaction; a null result means no e-mail is sent.
				ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(processo.getIdCliente());

				// The commit happens only when no error was collected, including a failed entity
				// link. The log entry is written after the commit. E-mails start only when a
				// configuration exists and the client is not ID_MUNICIPIO_TOLEDO.
				if (!esMensagens.contemErro()) {

					conexao.commitTransaction();
					new LogControlador(sessaoJwt).inserirLogProcesso(processo.getIdProcesso(), LogProcessoAcoes.ABERTURA);

					if (configEmail != null) {
						if (!processo.getIdCliente().equals(UUID.fromString(ID_MUNICIPIO_TOLEDO))) {

							// Sending starts here on its own thread, after the commit.
							envioEmail(configEmail, processo, requerentePrincipal, tipoProcesso, ocorrencia, anexosAberturaProcesso);

						}
					}

					esMensagens.adicionarNovoSucessoInsercao();

				} else {
					conexao.rollbackTransaction();
				}

				// Runs after either the commit or the rollback branch. The hash is derived from
				// the process id and returned on the form.
				if (TipoCaracteristica.ANONIMO.equals(tipoProcesso.getTipoCaracteristica())) {
					String senhaAnonimo = SenhaAnonimoController.devolveSenhaHash(processo.getIdProcesso());

					formulario.setSenhaAnonimo(senhaAnonimo);
				}

			} catch (PersistenceException e) {
				conexao.rollbackTransaction();
				e.printStackTrace();
				// The reported message comes from two levels down the cause chain when both levels
				// exist, otherwise from the exception itself. For a PersistenceException wrapping
				// X, which wraps Y, the message of Y is shown.
				Throwable causa = e.getCause() != null && e.getCause().getCause() != null ? e.getCause().getCause() : e;
				esMensagens.adicionarNovoErro(causa.getMessage());
			} catch (Exception e) {
				// Any other failure is also rolled back, and its message is reported as an error.
				conexao.rollbackTransaction();
				e.printStackTrace();
				esMensagens.adicionarNovoErro(e.getMessage());
			}

		}

		// retorno is attached at this exit only; the early returns above leave it unset on the
		// form.
		formulario.setRetorno(retorno);
		formulario.setEsMensagens(esMensagens);

		return formulario;
	}

	/**
	 * Parses datainicial as a local date-time with seconds and no zone, using the JVM default time
	 * zone. DateFormat.parse ignores text after the seconds, and leniency lets out-of-range fields
	 * roll over. A null string gives null with no error. An unparseable one replaces the form's
	 * messages with a single error and also gives null.
	 */
	private Timestamp parseDate(AberturaProcessoFormulario formulario){
		String dateString = formulario.getDadosSolicitacao().getDatainicial();
		if (dateString == null) {
			return null;
		}
		String pattern = "yyyy-MM-dd'T'HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		try {
			Date parsedDate = dateFormat.parse(dateString);
			java.sql.Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());
			return timestamp;
		} catch (ParseException e) {
			EsMensagens esMensagens = new EsMensagens();
			esMensagens.adicionarNovoErro("Data inicial inválida");
			formulario.setEsMensagens(esMensagens);
        }

		return null;
    }

	/**
	 * Builds a fresh requester block from the submitted CPF/CNPJ, name and e-mail plus the
	 * registry's address, phones and RG. Any submitted requester field not copied here is lost
	 * with the old block.
	 */
	private void popularDadosRequerente(PessoaFormulario buscarPessoa, AberturaProcessoFormulario formulario) {
		DadosRequerenteVO vo = new DadosRequerenteVO();

		PessoaVO pessoa = buscarPessoa.getPessoa();

		vo.setCpfCnpj(formulario.getDadosRequerente().getCpfCnpj());
		vo.setNome(formulario.getDadosRequerente().getNome());
		vo.setCep(pessoa.getCep());
		vo.setEndereco(pessoa.getRua());
		vo.setNumero(pessoa.getNumero());
		vo.setBairro(pessoa.getBairro());
		vo.setTelefone(pessoa.getTelefone());
		vo.setEmail(formulario.getDadosRequerente().getEmail());
		vo.setCelular(pessoa.getCelular());
		vo.setRg(pessoa.getRg());

		formulario.setDadosRequerente(vo);
	}

	/**
	 * Builds a fresh process block for integration calls: the requester's name and e-mail, the
	 * registry address, signing off, and a destination from the flow type. Both error branches add
	 * to one local EsMensagens and set it on the form, so the form ends with either or both
	 * errors, replacing any messages it had.
	 */
	private void popularDadosProcesso(PessoaFormulario buscarPessoa, AberturaProcessoFormulario formulario, UUID idCliente, Conexao conexao) {
		DadosProcessoVO vo = new DadosProcessoVO();

		PessoaVO pessoa = buscarPessoa.getPessoa();

		EsMensagens esMensagens = new EsMensagens();

		EstadoBrasil uf = null;
		// The registry state text is converted to EstadoBrasil by its description. A missing state
		// leaves uf null, which leads to the error below.
		if (pessoa.getEstado() != null) {
			uf = EstadoBrasil.toEnumByDescricao(pessoa.getEstado());
		}

		vo.setMesmoEndereco(true);
		vo.setMesmoRequerente(true);

		vo.setNome(formulario.getDadosRequerente().getNome());
		vo.setCep(pessoa.getCep());
		vo.setEndereco(pessoa.getRua());
		vo.setNumero(pessoa.getNumero());
		vo.setBairro(pessoa.getBairro());
		vo.setTelefone(pessoa.getTelefone());
		vo.setEmail(formulario.getDadosRequerente().getEmail());
		vo.setCelular(pessoa.getCelular());
		vo.setAssinar(false);
		vo.setAssinaturaLogin(false);

		vo.setUf(uf);

		// The IBGE city code is looked up by state and name only when both are present.
		if (uf != null && !(pessoa.getCidade() == null || pessoa.getCidade().isBlank() || pessoa.getCidade().isEmpty())) {
			vo.setCidade(new CidadeIbgeDAO(conexao)
					.buscarCidadesPorEstadoENomeCidadeComFiltro(uf, pessoa.getCidade()).getCodigoIbge());
		} else {
			esMensagens.adicionarNovoErro(
					"Atualize estado ou cidade da pessoa referente ao cpf/cnpj: " + pessoa.getCpfCnpj());
			formulario.setEsMensagens(esMensagens);
		}

		TipoFluxoProcessoFormulario fluxoProcessoFormulario = new TipoFluxoProcessoControlador(sessaoJwt)
				.buscar(formulario.getDadosSolicitacao().getIdTipoFluxoProcesso(), idCliente);

		// Uses the first stage in the returned list and the first of its active locations. With no
		// active location, idLocalTramitacao stays unset without any error, and resolverDestino
		// later falls back to the initial stage.
		if (fluxoProcessoFormulario != null && !fluxoProcessoFormulario.getEtapasProcesso().isEmpty() && fluxoProcessoFormulario.getEtapasProcesso().get(0) != null) {
			List<EtapaProcessoLocalModel> locaisAtivos = new TipoFluxoProcessoDAO(conexao)
					.listarEtapasProcessoLocalAtivosPorIdEtapaProcesso(fluxoProcessoFormulario.getEtapasProcesso()
							.get(0).getIdEtapaProcesso());

			if (!locaisAtivos.isEmpty()) {
				vo.setIdLocalTramitacao(locaisAtivos.get(0).getLocalTramitacao().getIdLocalTramitacao());
			}
		} else {
			esMensagens.adicionarNovoErro("Local tramitação não encontrada para preencher formulário");
			formulario.setEsMensagens(esMensagens);
		}

		formulario.setDadosProcesso(vo);
	}

	/**
	 * Local de destino da abertura do processo, já validado (existe, está ativo e
	 * possui responsável).
	 */
	static class DestinoAberturaProcesso {

		private final LocalTramitacaoModel localTramitacao;
		private final LocalTramitacaoPessoaModel responsavel;

		DestinoAberturaProcesso(final LocalTramitacaoModel localTramitacao,
				final LocalTramitacaoPessoaModel responsavel) {
			this.localTramitacao = localTramitacao;
			this.responsavel = responsavel;
		}

		LocalTramitacaoModel getLocalTramitacao() {
			return localTramitacao;
		}

		LocalTramitacaoPessoaModel getResponsavel() {
			return responsavel;
		}
	}

	/**
	 * Resolve o local de tramitação de destino para a abertura do processo.
	 * <p>
	 * Em tipos de fluxo <b>internos</b> com local informado, o local deve existir,
	 * pertencer a uma das entidades permitidas (salvo quando o tipo de fluxo
	 * tramita entre entidades) e estar ativo. Nos demais casos usa o primeiro
	 * local ativo da etapa inicial do fluxo. Em ambos os casos exige que o local
	 * possua responsável vinculado.
	 *
	 * @return o destino resolvido, ou {@code null} caso haja erro (mensagens já
	 *         adicionadas em {@code esMensagens}).
	 */
	DestinoAberturaProcesso resolverDestino(final Conexao conexao, final TipoFluxoProcessoModel tipoProcesso,
			final UUID idLocalInformado, final EtapaProcessoModel etapaInicial,
			final List<UUID> idsClientesDoLocal, final boolean tipoFluxoTramitaEntreEntidades,
			final EsMensagens esMensagens) {

		final LocalTramitacaoDAO localTramitacaoDao = new LocalTramitacaoDAO(conexao);
		final LocalTramitacaoModel localTramitacao;

		// An internal flow type with a null initial stage falls into the other branch and is
		// reported there as lacking an initial stage. External flow types ignore the informed
		// location entirely.
		if (SimNao.S.equals(tipoProcesso.getInterno()) && idLocalInformado != null && etapaInicial != null) {
			localTramitacao = localTramitacaoDao.buscarLocalTramitacaoPorIdLocalTramitacao(idLocalInformado);

			// && binds tighter than ||, so a missing location always fails, and the client check
			// applies only when the flow does not cross entities. With allowed clients A and B, a
			// location of client C fails unless the flow crosses entities.
			if (localTramitacao == null || !tipoFluxoTramitaEntreEntidades
					&& !idsClientesDoLocal.contains(localTramitacao.getIdCliente())) {
				esMensagens.adicionarNovoErro("Local de tramitação de destino inválido.");
				return null;
			}
			if (!SimNao.S.equals(localTramitacao.getAtivo())) {
				esMensagens.adicionarNovoErro(
						"O local de tramitação de destino '" + localTramitacao.getNome()
								+ "' está inativo. Selecione outro local.");
				return null;
			}
		} else {
			if (etapaInicial == null) {
				esMensagens.adicionarNovoErro(
						"O fluxo do processo não possui etapa inicial. Entre em contato com o administrador do fluxo.");
				return null;
			}
			final List<EtapaProcessoLocalModel> locaisAtivos = new TipoFluxoProcessoDAO(conexao)
					.listarEtapasProcessoLocalAtivosPorIdEtapaProcesso(etapaInicial.getIdEtapaProcesso());
			// Only active locations are listed, so this path needs no active check. The location's
			// client is not checked against idsClientesDoLocal here.
			if (locaisAtivos == null || locaisAtivos.isEmpty()) {
				esMensagens.adicionarNovoErro(
						"A etapa inicial do fluxo não possui local de tramitação ativo. Entre em contato com o administrador do fluxo.");
				return null;
			}
			localTramitacao = locaisAtivos.get(0).getLocalTramitacao();
		}

		// Both paths require a responsible person with a linked pessoa. cadastrar uses that pessoa
		// as the occurrence author and for the summary name.
		final LocalTramitacaoPessoaModel responsavel = localTramitacaoDao
				.buscarResponsavelLocalTramitacaoPorIdLocalTramitacao(localTramitacao.getIdLocalTramitacao());

		if (responsavel == null || responsavel.getPessoa() == null) {
			esMensagens.adicionarNovoErro(
					"O local de tramitação de destino '" + localTramitacao.getNome()
							+ "' não possui responsável. Entre em contato com o administrador do fluxo.");
			return null;
		}

		return new DestinoAberturaProcesso(localTramitacao, responsavel);
	}

	/**
	 * Checks run in stages. Storage, urgency and certificate errors accumulate before the first
	 * stop. Subject and external-type checks stop at the first failure. Description, acceptance
	 * and requester errors accumulate before the next stop. The process block and then the
	 * attachments follow.
	 */
	public EsMensagens validarProcesso(final AberturaProcessoFormulario formulario,
			final ParametroModel parametro, final TipoFluxoProcessoModel assunto,
			final boolean tipoFluxoTramitaEntreEntidades, final TipoProcessoExternoModel tipoExterno,
			final LocalTramitacaoModel localRequisicao, final EtapaProcessoModel etapaInicial,
			final UUID idCliente, final Integer codEntidade, final ArtigoDecretoAssinaturaModel decretoVigente) {

		EsMensagens esMensagens = new EsMensagens();

		// A storage directory is required as soon as there is a form PDF or at least one
		// attachment.
		if (((formulario.getDadosFormulario() != null
				&& formulario.getDadosFormulario().getFormularioPDF() != null)
				|| (formulario.getAnexos() != null && formulario.getAnexos().size() > 0))
				&& (parametro == null || parametro.getDiretorioArquivo() == null)) {
			esMensagens.adicionarNovoErro("Diretório de arquivos não cadastrado em parâmetros.");
		}

		// Only MEDIA and ALTA urgency need a non-blank justification, and only when the parameter
		// record asks for it.
		if (parametro != null
				&& parametro.getJustificarUrgencia()
				&& (NivelUrgencia.MEDIA.equals(formulario.getDadosRequerente().getNivelUrgencia())
						|| NivelUrgencia.ALTA.equals(formulario.getDadosRequerente().getNivelUrgencia()))
				&& (formulario.getDadosSolicitacao().getJustificativaUrgencia() == null
						|| formulario.getDadosSolicitacao().getJustificativaUrgencia().isBlank())) {
			esMensagens.adicionarNovoErro("Justificativa do nível de urgência não informado.");
		}

		esMensagens.adicionar(validarCertificado(formulario));

		if (esMensagens.contemErro()) {
			return esMensagens;
		}

		if (assunto == null) {
			esMensagens.adicionarNovoErro("Assunto é obrigatório.");
			return esMensagens;
		}

		// A subject from another client is accepted only when its flow crosses entities. The
		// external type below has no such exception.
		if (!assunto.getIdCliente().equals(idCliente) && !tipoFluxoTramitaEntreEntidades) {
			esMensagens.adicionarNovoErro("Assunto inválido.");
			return esMensagens;
		}

		if (tipoExterno != null && !tipoExterno.getIdCliente().equals(idCliente)) {
			esMensagens.adicionarNovoErro("Tipo do processo inválido.");
			return esMensagens;
		}

		DadosSolicitacaoVO solicitacao = formulario.getDadosSolicitacao();

		// FORMULARIO subjects are the only ones allowed a blank description.
		if (!(assunto.getTipoCaracteristica().equals(TipoCaracteristica.FORMULARIO))
				&& (solicitacao.getDescricao() == null || solicitacao.getDescricao().isBlank())) {
			esMensagens.adicionarNovoErro("Descrição é obrigatório.");
		}
		if (assunto.getObrigaLeituraInstrucao().equals(SimNao.S)
				&& solicitacao.getLiAceito().equals(SimNao.N)) {
			esMensagens.adicionarNovoErro(
					"Para o assunto selecionado é nescessario marcar o 'Li e aceito as instruções do processo'");
		}

		DadosRequerenteVO requerente = formulario.getDadosRequerente();

		// Four characteristics use the general requester check, and the cadastral-update one uses
		// its own. Any other characteristic, such as ANONIMO, gets no requester check at all.
		if ((assunto.getTipoCaracteristica().equals(TipoCaracteristica.DOCUMENTO_INTERNO)
				|| assunto.getTipoCaracteristica().equals(TipoCaracteristica.GERAL)
				|| assunto.getTipoCaracteristica().equals(TipoCaracteristica.FORMULARIO)
				|| assunto.getTipoCaracteristica().equals(TipoCaracteristica.SERVICOS_CONTROLE_HORAS))) {
			esMensagens.adicionar(validarDadosRequerente(requerente, localRequisicao, idCliente,
					codEntidade, assunto.getTipoCaracteristica()));
		} else if (assunto.getTipoCaracteristica().equals(TipoCaracteristica.GERAL_ATUALIZACAO_CADASTRAL)) {
			esMensagens.adicionar(validarDadosRequerenteAtualizacaoCadastral(requerente, codEntidade));
		}

		if (esMensagens.contemErro()) {
			return esMensagens;
		}

		esMensagens.adicionar(
				validarDadosProcesso(formulario.getDadosProcesso(), assunto, codEntidade, localRequisicao, requerente));

		if (esMensagens.contemErro()) {
			return esMensagens;
		}

		if (assunto.getTipoArquivo() != null) {
			esMensagens.adicionar(validarAnexos(assunto, etapaInicial, formulario.getDadosProcesso(), formulario.getAnexos(), decretoVigente));
		} else {
			// Clearing the list here means cadastrarAnexosAberturaProcesso saves nothing for
			// subjects without a file type, whatever was submitted.
			formulario.setAnexos(new ArrayList<>());
		}

		return esMensagens;
	}

	/**
	 * Vale como "possui assinatura qualificada preparada" quando qualquer
	 * anexo do formulário ou o próprio PDF do formulário carrega um desafio pendente.
	 */
	private static boolean temAssinaturaQualificadaPreparada(final AberturaProcessoFormulario formulario) {
		if (formulario.getAnexos() != null
				&& formulario.getAnexos().stream().anyMatch(anexo -> anexo.getIdAssinaturaPendente() != null)) {
			return true;
		}
		final PdfFormularioVO formularioPdf = formulario.getDadosFormulario() == null ? null
				: formulario.getDadosFormulario().getFormularioPDF();
		return formularioPdf != null && formularioPdf.getIdAssinaturaPendente() != null;
	}

	public EsMensagens validarCertificado(final AberturaProcessoFormulario formulario) {
		EsMensagens esMensagens = new EsMensagens();

		// A non-blank certificate is decoded from Base64, parsed as X.509 and checked against the
		// current time. An expired or not-yet-valid certificate gives a message with the relevant
		// date as dd/MM/yyyy; a parse failure gives a generic error.
		if (formulario.getCertificado() != null && !formulario.getCertificado().isBlank()) {
			X509Certificate cert = null;

			byte[] encodedCert = Base64.getDecoder().decode(formulario.getCertificado());

			try (ByteArrayInputStream inputStream = new ByteArrayInputStream(encodedCert);) {

				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				cert = (X509Certificate) certFactory.generateCertificate(inputStream);

				if (cert != null) {
					try {
						cert.checkValidity();
					} catch (CertificateExpiredException e1) {
						esMensagens.adicionarNovoErro("Certificado expirou em "
								+ TreatDate.getDate(cert.getNotAfter(), "dd/MM/yyyy") + ".");
					} catch (CertificateNotYetValidException e1) {
						esMensagens.adicionarNovoErro("Certificado válido somente a partir de "
								+ TreatDate.getDate(cert.getNotBefore(), "dd/MM/yyyy") + ".");
					}
				}

			} catch (IOException e) {
				esMensagens.adicionarNovoErro("Erro ao montar certificado.");
			} catch (CertificateException e) {
				esMensagens.adicionarNovoErro("Erro ao montar certificado.");
			}

		} else if (formulario.getDadosProcesso().getAssinar()
				&& !formulario.getDadosProcesso().getAssinaturaLogin()
				&& !temAssinaturaQualificadaPreparada(formulario)) {
			esMensagens.adicionarNovoErro("Não foi selecionado nenhum certificado.");
		}

		return esMensagens;
	}

	public EsMensagens validarDadosRequerente(final DadosRequerenteVO requerente, final LocalTramitacaoModel localRequisicao, final UUID idCliente,
			final Integer codEntidade, final TipoCaracteristica tipoCaracteristica) {
		EsMensagens esMensagens = new EsMensagens();

		// With a requisition location, only the location is checked: it must exist and belong to
		// idCliente. None of the personal fields below are then required.
		if (requerente.getIdLocalRequisicao() != null) {

			if (localRequisicao == null || !localRequisicao.getIdCliente().equals(idCliente)) {
				esMensagens.adicionarNovoErro("Local de Tramitação inválido.");
			}

		} else {

			// CPF/CNPJ checks stop at the first failure: blank, then over 14 characters, then a
			// length matching neither document size, then the check-digit test for the matching
			// size. A 15-character value reports only the size error.
			if (requerente.getCpfCnpj() == null || requerente.getCpfCnpj().isBlank()) {
				esMensagens.adicionarNovoErro("CPF/CNPJ é obrigatório.");
			} else if (requerente.getCpfCnpj().length() > 14) {
				esMensagens.adicionarNovoErro("CPF/CNPJ excede o tamanho máximo (14).");
			} else {

				if (requerente.getCpfCnpj().length() != TipoPessoa.TAMANHO_DOC_PF && requerente.getCpfCnpj().length() != TipoPessoa.TAMANHO_DOC_PJ) {
					esMensagens.adicionarNovoErro("CPF/CNPJ inválido.");
				} else {

					if (requerente.getCpfCnpj().length() == TipoPessoa.TAMANHO_DOC_PF
							&& !ValidadorDeDocumento.ehCpfValido(requerente.getCpfCnpj())) {
						esMensagens.adicionarNovoErro("CPF inválido.");
					} else if (requerente.getCpfCnpj().length() == TipoPessoa.TAMANHO_DOC_PJ
							&& !ValidadorDeDocumento.ehCnpjValido(requerente.getCpfCnpj())) {
						esMensagens.adicionarNovoErro("CNPJ inválido.");
					}
				}
			}

			if (requerente.getNome() == null || requerente.getNome().isBlank()) {
				esMensagens.adicionarNovoErro("Nome é obrigatório.");
			} else if (requerente.getNome().length() > 250) {
				esMensagens.adicionarNovoErro("Nome excede o tamanho máximo (250).");
			}

			if (requerente.getCep() == null || requerente.getCep().isBlank()) {
				esMensagens.adicionarNovoErro("CEP é obrigatório.");
			} else if (requerente.getCep().length() > 8) {
				esMensagens.adicionarNovoErro("CEP excede o tamanho máximo (8).");
			}

			if (requerente.getEndereco() == null || requerente.getEndereco().isBlank()) {
				esMensagens.adicionarNovoErro("Endereço é obrigatório.");
			} else if (requerente.getEndereco().length() > 250) {
				esMensagens.adicionarNovoErro("Endereço excede o tamanho máximo (250).");
			}

			if (requerente.getNumero() == null || requerente.getNumero().isBlank()) {
				esMensagens.adicionarNovoErro("Número é obrigatório.");
			} else if (requerente.getNumero().length() > 50) {
				esMensagens.adicionarNovoErro("Número excede o tamanho máximo (50).");
			}

			if (requerente.getComplemento() != null) {
				if (requerente.getComplemento().length() > 250) {
					esMensagens.adicionarNovoErro("Complemento excede o tamanho máximo (250).");
				}
			}

			if (requerente.getBairro() == null || requerente.getBairro().isBlank()) {
				esMensagens.adicionarNovoErro("Bairro é obrigatório.");
			} else if (requerente.getBairro().length() > 250) {
				esMensagens.adicionarNovoErro("Bairro excede o tamanho máximo (250).");
			}

			if (requerente.getTelefone() != null && requerente.getTelefone().length() > 11) {
				esMensagens.adicionarNovoErro("Telefone excede o tamanho máximo (11).");
			}

			if (requerente.getCelular() == null || requerente.getCelular().isBlank()) {
				esMensagens.adicionarNovoErro("Celular é obrigatório.");
			} else if (requerente.getCelular().length() > 11) {
				esMensagens.adicionarNovoErro("Celular excede o tamanho máximo (11).");
			}

			// E-mail is required only when an entity code is given; without one, only its length
			// is limited.
			if (codEntidade != null && (requerente.getEmail() == null || requerente.getEmail().isBlank())) {
				esMensagens.adicionarNovoErro("E-mail é obrigatório.");
			} else if (requerente.getEmail() != null && requerente.getEmail().length() > 250) {
				esMensagens.adicionarNovoErro("E-mail excede o tamanho máximo (250).");
			}

			// Only the hours-control characteristic requires requested hours, and zero counts as
			// missing.
			if (tipoCaracteristica.equals(TipoCaracteristica.SERVICOS_CONTROLE_HORAS)) {
				if (requerente.getHorasSolicitadas() == null || requerente.getHorasSolicitadas() == 0) {
					esMensagens.adicionarNovoErro("Horas solicitadas é obrigatório.");
				}
			}

		}

		return esMensagens;
	}

	/**
	 * Clears the fields this characteristic does not use before validating, so the requester VO is
	 * changed even when errors are found. Document and identity checks depend on the person type.
	 * With no type, only the 'Pessoa' error and the shared address checks apply.
	 */
	public EsMensagens validarDadosRequerenteAtualizacaoCadastral(final DadosRequerenteVO requerente, final Integer codEntidade) {
		requerente.limparCamposNaoUtilizadosGeralComAtualizacaoCadastral();

		EsMensagens esMensagens = new EsMensagens();

		if (requerente.getTipoPessoa() == null) {
			esMensagens.adicionarNovoErro("Pessoa é obrigatório.");
		} else if (requerente.getTipoPessoa().equals(TipoPessoa.FISICA)) {
			if (requerente.getCpfCnpj() != null && !requerente.getCpfCnpj().isBlank()) {
				if (requerente.getCpfCnpj().length() > 11) {
					esMensagens.adicionarNovoErro("CPF excede o tamanho máximo (11).");
				} else if (requerente.getCpfCnpj().length() != TipoPessoa.TAMANHO_DOC_PF) {
					esMensagens.adicionarNovoErro("CPF inválido.");
				} else if (requerente.getCpfCnpj().length() == TipoPessoa.TAMANHO_DOC_PF && !ValidadorDeDocumento.ehCpfValido(requerente.getCpfCnpj())) {
					esMensagens.adicionarNovoErro("CPF inválido.");
				}
			} else {
				esMensagens.adicionarNovoErro("CPF é obrigatório.");
			}

			if (requerente.getNome() == null || requerente.getNome().isBlank()) {
				esMensagens.adicionarNovoErro("Nome é obrigatório.");
			} else if (requerente.getNome().length() > 250) {
				esMensagens.adicionarNovoErro("Nome excede o tamanho máximo (250).");
			}

			// Within this branch the type is FISICA, so the JURIDICA test is always true and a
			// missing cell phone is always an error.
			if ((requerente.getCelular() == null || requerente.getCelular().isBlank()) && !requerente.getTipoPessoa().equals(TipoPessoa.JURIDICA)) {
				esMensagens.adicionarNovoErro("Celular é obrigatório.");
			} else if (requerente.getCelular().length() > 11) {
				esMensagens.adicionarNovoErro("Celular excede o tamanho máximo (11).");
			}

			if (requerente.getTelefone() != null && requerente.getTelefone().length() > 11) {
				esMensagens.adicionarNovoErro("Telefone excede o tamanho máximo (11).");
			}

		} else if (requerente.getTipoPessoa().equals(TipoPessoa.JURIDICA)) {
			if (requerente.getCpfCnpj() != null && !requerente.getCpfCnpj().isBlank()) {
				if (requerente.getCpfCnpj().length() > 14) {
					esMensagens.adicionarNovoErro("CNPJ excede o tamanho máximo (14).");
				} else if (requerente.getCpfCnpj().length() != TipoPessoa.TAMANHO_DOC_PJ) {
					esMensagens.adicionarNovoErro("CNPJ inválido.");
				} else if (requerente.getCpfCnpj().length() == TipoPessoa.TAMANHO_DOC_PJ && !ValidadorDeDocumento.ehCnpjValido(requerente.getCpfCnpj())) {
					esMensagens.adicionarNovoErro("CNPJ inválido.");
				}
			} else {
				esMensagens.adicionarNovoErro("CNPJ é obrigatório.");
			}

			if (requerente.getNome() == null || requerente.getNome().isBlank()) {
				esMensagens.adicionarNovoErro("Razão Social é obrigatório.");
			} else if (requerente.getNome().length() > 250) {
				esMensagens.adicionarNovoErro("Razão Social excede o tamanho máximo (250).");
			}

			if (requerente.getNomeFantasia() == null || requerente.getNomeFantasia().isBlank()) {
				esMensagens.adicionarNovoErro("Nome Fantasia é obrigatório.");
			} else if (requerente.getNomeFantasia().length() > 250) {
				esMensagens.adicionarNovoErro("Nome Fantasia excede o tamanho máximo (250).");
			}

			if (requerente.getSite() != null && requerente.getSite().length() > 250) {
				esMensagens.adicionarNovoErro("Site excede o tamanho máximo (250).");
			}

			if (requerente.getInscricaoEstadual() == null || requerente.getInscricaoEstadual().isBlank()) {
				esMensagens.adicionarNovoErro("Inscrição Estadual é obrigatório.");
			} else if (requerente.getInscricaoEstadual().length() > 50) {
				esMensagens.adicionarNovoErro("Inscrição Estadual excede o tamanho máximo (50).");
			}

			if (requerente.getInscricaoMunicipal() == null || requerente.getInscricaoMunicipal().isBlank()) {
				esMensagens.adicionarNovoErro("Inscrição Municipal é obrigatório.");
			} else if (requerente.getInscricaoMunicipal().length() > 50) {
				esMensagens.adicionarNovoErro("Inscrição Municipal excede o tamanho máximo (50).");
			}

			// A legal person needs a telephone or a cell phone, and either one satisfies the rule.
			// Only the telephone's length is checked here.
			if ((requerente.getTelefone() == null || requerente.getTelefone().isBlank()) && (requerente.getCelular() == null || requerente.getCelular().isBlank())) {
				esMensagens.adicionarNovoErro("Telefone é obrigatório.");
			} else if (requerente.getTelefone() != null && requerente.getTelefone().length() > 11) {
				esMensagens.adicionarNovoErro("Telefone excede o tamanho máximo (11).");
			}

		}

		if (requerente.getCep() == null || requerente.getCep().isBlank()) {
			esMensagens.adicionarNovoErro("CEP é obrigatório.");
		} else if (requerente.getCep().length() > 8) {
			esMensagens.adicionarNovoErro("CEP excede o tamanho máximo (8).");
		}

		if (requerente.getEndereco() == null || requerente.getEndereco().isBlank()) {
			esMensagens.adicionarNovoErro("Endereço é obrigatório.");
		} else if (requerente.getEndereco().length() > 250) {
			esMensagens.adicionarNovoErro("Endereço excede o tamanho máximo (250).");
		}

		if (requerente.getNumero() == null || requerente.getNumero().isBlank()) {
			esMensagens.adicionarNovoErro("Número é obrigatório.");
		} else if (requerente.getNumero().length() > 50) {
			esMensagens.adicionarNovoErro("Número excede o tamanho máximo (50).");
		}

		if (requerente.getComplemento() != null) {
			if (requerente.getComplemento().length() > 250) {
				esMensagens.adicionarNovoErro("Complemento excede o tamanho máximo (250).");
			}
		}

		if (requerente.getBairro() == null || requerente.getBairro().isBlank()) {
			esMensagens.adicionarNovoErro("Bairro é obrigatório.");
		} else if (requerente.getBairro().length() > 250) {
			esMensagens.adicionarNovoErro("Bairro excede o tamanho máximo (250).");
		}

		if (requerente.getUf() == null) {
			esMensagens.adicionarNovoErro("UF é obrigatório.");
		}

		if (requerente.getCidade() == null) {
			esMensagens.adicionarNovoErro("Cidade é obrigatório.");
		}

		if (codEntidade != null && (requerente.getEmail() == null || requerente.getEmail().isBlank())) {
			esMensagens.adicionarNovoErro("E-mail é obrigatório.");
		} else if (requerente.getEmail() != null && requerente.getEmail().length() > 250) {
			esMensagens.adicionarNovoErro("E-mail excede o tamanho máximo (250).");
		}

		return esMensagens;
	}

	/**
	 * Applies the same rules validarDadosRequerente applies to the hours-control characteristic,
	 * with three differences. It clears unused fields first, loads the requisition location itself
	 * through the given connection, and always requires requested hours.
	 */
	public EsMensagens validarDadosRequerenteServicoHoras(final Conexao conexao, final DadosRequerenteVO requerente,
			final UUID idCliente, final Integer codEntidade) {

		requerente.limparCamposNaoUtilizadosServicoSolicitacaoHoras();

		EsMensagens esMensagens = new EsMensagens();

		if (requerente.getIdLocalRequisicao() != null) {

			LocalTramitacaoModel local = new LocalTramitacaoDAO(conexao)
					.buscarLocalTramitacaoPorIdLocalTramitacao(requerente.getIdLocalRequisicao());

			if (local == null || !local.getIdCliente().equals(idCliente)) {
				esMensagens.adicionarNovoErro("Local de Tramitação inválido.");
			}

		} else {

			if (requerente.getCpfCnpj() == null || requerente.getCpfCnpj().isBlank()) {
				esMensagens.adicionarNovoErro("CPF/CNPJ é obrigatório.");
			} else if (requerente.getCpfCnpj().length() > 14) {
				esMensagens.adicionarNovoErro("CPF/CNPJ excede o tamanho máximo (14).");
			} else {

				if (requerente.getCpfCnpj().length() != TipoPessoa.TAMANHO_DOC_PF && requerente.getCpfCnpj().length() != TipoPessoa.TAMANHO_DOC_PJ) {
					esMensagens.adicionarNovoErro("CPF/CNPJ inválido.");
				} else {

					if (requerente.getCpfCnpj().length() == TipoPessoa.TAMANHO_DOC_PF
							&& !ValidadorDeDocumento.ehCpfValido(requerente.getCpfCnpj())) {
						esMensagens.adicionarNovoErro("CPF inválido.");
					} else if (requerente.getCpfCnpj().length() == TipoPessoa.TAMANHO_DOC_PJ
							&& !ValidadorDeDocumento.ehCnpjValido(requerente.getCpfCnpj())) {
						esMensagens.adicionarNovoErro("CNPJ inválido.");
					}
				}
			}

			if (requerente.getNome() == null || requerente.getNome().isBlank()) {
				esMensagens.adicionarNovoErro("Nome é obrigatório.");
			} else if (requerente.getNome().length() > 250) {
				esMensagens.adicionarNovoErro("Nome excede o tamanho máximo (250).");
			}

			if (requerente.getCep() == null || requerente.getCep().isBlank()) {
				esMensagens.adicionarNovoErro("CEP é obrigatório.");
			} else if (requerente.getCep().length() > 8) {
				esMensagens.adicionarNovoErro("CEP excede o tamanho máximo (8).");
			}

			if (requerente.getEndereco() == null || requerente.getEndereco().isBlank()) {
				esMensagens.adicionarNovoErro("Endereço é obrigatório.");
			} else if (requerente.getEndereco().length() > 250) {
				esMensagens.adicionarNovoErro("Endereço excede o tamanho máximo (250).");
			}

			if (requerente.getNumero() == null || requerente.getNumero().isBlank()) {
				esMensagens.adicionarNovoErro("Número é obrigatório.");
			} else if (requerente.getNumero().length() > 50) {
				esMensagens.adicionarNovoErro("Número excede o tamanho máximo (50).");
			}

			if (requerente.getComplemento() != null) {
				if (requerente.getComplemento().length() > 250) {
					esMensagens.adicionarNovoErro("Complemento excede o tamanho máximo (250).");
				}
			}

			if (requerente.getBairro() == null || requerente.getBairro().isBlank()) {
				esMensagens.adicionarNovoErro("Bairro é obrigatório.");
			} else if (requerente.getBairro().length() > 250) {
				esMensagens.adicionarNovoErro("Bairro excede o tamanho máximo (250).");
			}

			if (requerente.getTelefone() != null && requerente.getTelefone().length() > 11) {
				esMensagens.adicionarNovoErro("Telefone excede o tamanho máximo (11).");
			}

			if (requerente.getCelular() == null || requerente.getCelular().isBlank()) {
				esMensagens.adicionarNovoErro("Celular é obrigatório.");
			} else if (requerente.getCelular().length() > 11) {
				esMensagens.adicionarNovoErro("Celular excede o tamanho máximo (11).");
			}

			if (codEntidade != null && (requerente.getEmail() == null || requerente.getEmail().isBlank())) {
				esMensagens.adicionarNovoErro("E-mail é obrigatório.");
			} else if (requerente.getEmail() != null && requerente.getEmail().length() > 250) {
				esMensagens.adicionarNovoErro("E-mail excede o tamanho máximo (250).");
			}

			if (requerente.getHorasSolicitadas() == null || requerente.getHorasSolicitadas() == 0) {
				esMensagens.adicionarNovoErro("Horas solicitadas é obrigatório.");
			}

		}

		return esMensagens;
	}

	private EsMensagens validarDadosProcesso(final DadosProcessoVO processo, final TipoFluxoProcessoModel assunto,
			final Integer codEntidade, final LocalTramitacaoModel localRequisicao,
			final DadosRequerenteVO requerente) {

		EsMensagens esMensagens = new EsMensagens();

		// Full required-field checks apply only to non-anonymous subjects opened without a
		// requisition location. Otherwise only maximum lengths are enforced.
		if (!assunto.getTipoCaracteristica().equals(TipoCaracteristica.ANONIMO) && localRequisicao == null) {
			if (processo.getNome() == null || processo.getNome().isBlank()) {
				esMensagens.adicionarNovoErro("Nome é obrigatório.");
			} else if (processo.getNome().length() > 250) {
				esMensagens.adicionarNovoErro("Nome excede o tamanho máximo (250).");
			}

			// A cell phone is required except for cadastral updates of a legal person.
			if (!assunto.getTipoCaracteristica().equals(TipoCaracteristica.GERAL_ATUALIZACAO_CADASTRAL)
					|| (assunto.getTipoCaracteristica().equals(TipoCaracteristica.GERAL_ATUALIZACAO_CADASTRAL)
					&& !requerente.getTipoPessoa().equals(TipoPessoa.JURIDICA))) {
				if (processo.getCelular() == null || processo.getCelular().isBlank()) {
					esMensagens.adicionarNovoErro("Celular é obrigatório.");
				} else if (processo.getCelular().length() > 11) {
					esMensagens.adicionarNovoErro("Celular excede o tamanho máximo (11).");
				}
			}

			if (codEntidade != null && (processo.getEmail() == null || processo.getEmail().isBlank())) {
				esMensagens.adicionarNovoErro("E-mail é obrigatório.");
			} else if (processo.getEmail() != null && processo.getEmail().length() > 250) {
				esMensagens.adicionarNovoErro("E-mail excede o tamanho máximo (250).");
			}

			if (processo.getUf() == null) {
				esMensagens.adicionarNovoErro("UF é obrigatório.");
			}

			if (processo.getCidade() == null) {
				esMensagens.adicionarNovoErro("Cidade é obrigatório.");
			}

			if (processo.getCep() == null || processo.getCep().isBlank()) {
				esMensagens.adicionarNovoErro("CEP é obrigatório.");
			} else if (processo.getCep().length() > 8) {
				esMensagens.adicionarNovoErro("CEP excede o tamanho máximo (8).");
			}

			if (processo.getEndereco() == null || processo.getEndereco().isBlank()) {
				esMensagens.adicionarNovoErro("Endereço é obrigatório.");
			} else if (processo.getEndereco().length() > 250) {
				esMensagens.adicionarNovoErro("Endereço excede o tamanho máximo (250).");
			}

			if (processo.getNumero() == null || processo.getNumero().isBlank()) {
				esMensagens.adicionarNovoErro("Número é obrigatório.");
			} else if (processo.getNumero().length() > 50) {
				esMensagens.adicionarNovoErro("Número excede o tamanho máximo (50).");
			}

			if (processo.getBairro() == null || processo.getBairro().isBlank()) {
				esMensagens.adicionarNovoErro("Bairro é obrigatório.");
			} else if (processo.getBairro().length() > 250) {
				esMensagens.adicionarNovoErro("Bairro excede o tamanho máximo (250).");
			}

		} else {
			if (processo.getNome() != null && processo.getNome().length() > 250) {
				esMensagens.adicionarNovoErro("Nome excede o tamanho máximo (250).");
			}

			if (processo.getCelular() != null && processo.getCelular().length() > 11) {
				esMensagens.adicionarNovoErro("Celular excede o tamanho máximo (11).");
			}

			if (processo.getEmail() != null && processo.getEmail().length() > 250) {
				esMensagens.adicionarNovoErro("E-mail excede o tamanho máximo (250).");
			}

			if (processo.getCep() != null && processo.getCep().length() > 8) {
				esMensagens.adicionarNovoErro("CEP excede o tamanho máximo (8).");
			}

			if (processo.getEndereco() != null && processo.getEndereco().length() > 250) {
				esMensagens.adicionarNovoErro("Endereço excede o tamanho máximo (250).");
			}

			if (processo.getNumero() != null && processo.getNumero().length() > 50) {
				esMensagens.adicionarNovoErro("Número excede o tamanho máximo (50).");
			}

			if (processo.getBairro() != null && processo.getBairro().length() > 250) {
				esMensagens.adicionarNovoErro("Bairro excede o tamanho máximo (250).");
			}
		}

		if (processo.getTelefone() != null && processo.getTelefone().length() > 11) {
			esMensagens.adicionarNovoErro("Telefone excede o tamanho máximo (11).");
		}

		if (processo.getComplemento() != null && processo.getComplemento().length() > 250) {
			esMensagens.adicionarNovoErro("Complemento excede o tamanho máximo (250).");
		}

		// External subjects, with interno N, cannot reference another process.
		if (assunto.getInterno().equals(SimNao.N) && processo.getIdProcessoReferencia() != null) {
			esMensagens.adicionarNovoErro("Não é possível referenciar um processo em processos externos");
		}

		return esMensagens;
	}

	public EsMensagens validarAnexos(final TipoFluxoProcessoModel assunto, final EtapaProcessoModel etapaInicial,
			final DadosProcessoVO processo, final List<AnexoAberturaVO> anexos,
			final ArtigoDecretoAssinaturaModel decretoVigente) {

		EsMensagens esMensagens = new EsMensagens();

		// An empty list is an error only when the initial stage requires an attachment; the
		// signature requirements below are then not checked.
		if (anexos.isEmpty()) {
			if (etapaInicial.getObrigaAnexo().equals(SimNao.S)) {
				esMensagens.adicionarNovoErro("Anexo é obrigatório.");
			}
		} else {
			if (assunto.getTipoArquivo() != null) {
				String[] nome;
				String formatosAceitos = assunto.getTipoArquivo().getFormatoAceito().getFormato();

				boolean possuiAnexosParaAssinar = false;
				for (AnexoAberturaVO anexo : anexos) {
					// nome[0] is the text before the first dot and is used only for the
					// invalid-character test. A name without a dot is tested whole.
					nome = anexo.getNome().split("\\.");

					// The extension derived by ExtensaoDeAnexo, not the split above, decides the
					// format check against the subject's accepted formats.
					final String formato = ExtensaoDeAnexo.derivar(anexo.getNome());
					if (ExtensaoDeAnexo.formatoInvalido(formato, formatosAceitos)) {

						esMensagens.adicionarNovoErro("Anexo " + anexo.getNome() + " é de formato inválido.");
					}
					boolean temDescricao = true;
					if (anexo.getDescricao() == null || anexo.getDescricao().isBlank()) {
						esMensagens.adicionarNovoErro("É necessário informar a descrição do anexo " + anexo.getNome() + ".");
						temDescricao = false;
					}
					// The loop tests the name, then the description, for each character in list
					// order, and stops at the first hit, so one attachment reports at most one
					// character error. For name 'a:b.pdf' and description 'x/y', '/' is tested
					// first and matches the description, so the colon in the name is never
					// reported.
					final List<String> caracteresInvalidos = List.of("/", "\\", "?", ":", "<", ">", "*", "\"", "|");

					final String descricao = temDescricao ? anexo.getDescricao() : "";

					for (String car : caracteresInvalidos) {
						if (nome[0].contains(car)) {
							esMensagens.adicionarNovoErro("O nome de um dos anexos contém caracteres inválidos");
							break;
						}
						if (descricao.contains(car)) {
							esMensagens.adicionarNovoErro("A descrição de um dos anexos contém caracteres inválidos");
							break;
						}
					}

					if (anexo.getAssinar()) {
						if (!possuiAnexosParaAssinar) {
							possuiAnexosParaAssinar = true;
						}
					}

				}

				// At least one attachment must be marked for signing when the initial stage
				// requires a signature or the process asks for certificate or login signing.
				if ((SimNao.S.equals(etapaInicial.getObrigaAssinatura()) || Boolean.TRUE.equals(processo.getAssinar()) || Boolean.TRUE.equals(processo.getAssinaturaLogin())) && !possuiAnexosParaAssinar) {
					esMensagens.adicionarNovoErro("É necessário selecionar ao menos um arquivo para assinar.");
				}
				// Login signing also needs a decree in force for the client.
				if (Boolean.TRUE.equals(processo.getAssinar()) && Boolean.TRUE.equals(processo.getAssinaturaLogin()) && (decretoVigente == null)) {
					esMensagens.adicionarNovoErro("Só é possivel assinar com login mediante a inclussão do decreto regulamentador.");
				}
			}
		}

		return esMensagens;
	}

	/**
	 * =========================================================================
	 * REQUERENTE | PROCESSO
	 * =========================================================================
	 * 
	 */
	private ProcessoRequerenteModel cadastrarRequerentePrincipal(final DadosRequerenteVO dadosRequerente,
			final ProcessoModel processo, final Conexao conexao) {
		// Marks the requester as principal and takes secrecy from the requester's own flag. Before
		// saving, it replaces the city with the full record found by its IBGE code.
		ProcessoRequerenteModel requerentePrincipal = dadosRequerente
				.popularProcessoRequerenteModelAtravesDoFormulario(new ProcessoRequerenteModel());

		requerentePrincipal.setPrincipal(SimNao.S);
		requerentePrincipal.setSigilo(Boolean.TRUE.equals(dadosRequerente.getSigiloRequerente()));

		if (requerentePrincipal.getCidade() != null) {
			CidadeIbgeModel cidade = new CidadeIbgeDAO(conexao)
					.buscarCidadesPorCodigoIbge(requerentePrincipal.getCidade().getCodigoIbge());
			requerentePrincipal.setCidade(cidade);
		}

		requerentePrincipal.setProcesso(processo);

		requerentePrincipal = new ProcessoRequerenteDAO(conexao).gravar(requerentePrincipal);

		return requerentePrincipal;
	}

	private void cadastrarRequerentesAdicionais(final DadosRequerenteVO dadosRequerente, final boolean sigilo,
			final ProcessoModel processo, final Conexao conexao) {
		if (dadosRequerente.getRequerentesAdicionais() != null) {
			dadosRequerente.getRequerentesAdicionais().stream().forEach(requerenteVo -> {
				// Each extra requester is saved as non-principal with the subject's secrecy.
				// Unlike the principal, it is always passed to cadastrarRequerente.
				ProcessoRequerenteModel requerenteAdicional = requerenteVo
						.popularProcessoRequerenteModelAtravesDoFormulario(new ProcessoRequerenteModel());
				requerenteAdicional.setPrincipal(SimNao.N);
				requerenteAdicional.setSigilo(sigilo);

				if (requerenteAdicional.getCidade() != null) {
					CidadeIbgeModel cidade = new CidadeIbgeDAO(conexao)
							.buscarCidadesPorCodigoIbge(requerenteAdicional.getCidade().getCodigoIbge());
					requerenteAdicional.setCidade(cidade);
				}

				requerenteAdicional.setProcesso(processo);

				requerenteAdicional = new ProcessoRequerenteDAO(conexao).gravar(requerenteAdicional);

				new PessoaControlador(sessaoJwt).cadastrarRequerente(requerenteAdicional, processo.getIdCliente());
			});
		}
	}

	/**
	 * =========================================================================
	 * OCORRENCIA | ANEXO | ASSINATURA
	 * =========================================================================
	 * 
	 */
	private ProcessoOcorrenciaModel cadastrarOcorrenciaAberturaProcesso(final LocalTramitacaoModel localTramitacao,
			final LocalTramitacaoPessoaModel localTramitacaoResponsavel, final NivelUrgencia nivelUrgencia,
			final ProcessoModel processo, final Conexao conexao) {
		// The opening occurrence always has code 1, with the initial stage as both origin and
		// current stage. Its situation is AGUARDANDO even when the process itself awaits
		// liberation, and its author is the destination's responsible pessoa.
		ProcessoOcorrenciaModel ocorrencia = new ProcessoOcorrenciaModel();
		ocorrencia.setCodigo(1);
		ocorrencia.setDescricao("Abertura do processo");
		ocorrencia.setProcesso(processo);
		ocorrencia.setEtapaProcessoOrigem(processo.getEtapaProcesso());
		ocorrencia.setEtapaProcesso(processo.getEtapaProcesso());
		ocorrencia.setLocalTramitacao(localTramitacao);
		ocorrencia.setAutor(localTramitacaoResponsavel != null ? localTramitacaoResponsavel.getPessoa() : null);
		ocorrencia.setSigilo(false);
		ocorrencia.setOcorrenciaInterna(false);
		ocorrencia.setDataOcorrencia(new Timestamp(System.currentTimeMillis()));
		ocorrencia.setSituacao(SituacaoProcesso.AGUARDANDO);
		ocorrencia.setOcorrenciaExtra(false);
		ocorrencia.setVigente(true);
		ocorrencia.setNivelUrgencia(nivelUrgencia);

		ocorrencia = new ProcessoDAO(conexao).gravar(ocorrencia);

		return ocorrencia;
	}

	List<ProcessoAnexoModel> cadastrarAnexosAberturaProcesso(
			final AberturaProcessoFormulario formulario, final String diretorioArquivos, final ProcessoModel processo,
			final ProcessoOcorrenciaModel ocorrencia, final ProcessoRequerenteModel requerentePrincipal, final BrasaoModel brasao,
			final Conexao conexao, final PessoaModel pessoaEProcessos) {
		// Collects only the attachments marked for signing; the caller uses this list to decide on
		// the signature e-mail.
		final List<ProcessoAnexoModel> anexosParaAssinatura = new ArrayList<>();

		if (formulario.getAnexos() == null) {
			return anexosParaAssinatura;
		}

		// Numbering leaves code 1 to the form PDF. With a PDF, three attachments get codes 2, 3
		// and 4; without one, they get 1, 2 and 3. Every attachment advances the code, signed or
		// not.
		Integer codigoAnexo = Optional.ofNullable(formulario.getDadosFormulario())
				.map(ModeloFormularioVO::getFormularioPDF)
				.isPresent() ? 2 : 1;

		for (final AnexoAberturaVO anexoVo : formulario.getAnexos()) {
			// Virtual-desk documents are fetched as bytes, using their latest signature when one
			// exists. escolherBytesParaPersistir picks between the original and the modified
			// version, and the modified one is requested only through the supplier. The chosen
			// bytes replace the VO's content as a PDF data URL before the model is built.
			if (anexoVo.getDocMesaVirtual() != null && anexoVo.getDocMesaVirtual()) {

				DocumentoAssinaturaModel ultimaAssinatura = new DocumentoDAO(conexao)
						.buscarUltimoAssinaturaPorIdDocumento(anexoVo.getIdDocumentoMesaVirtual());

				final UUID idDocumentoAssinatura = ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura() : null;

				final AnexoControlador anexoControlador = new AnexoControlador();
				final byte[] bytesOriginais = anexoControlador
						.obterDocBytesOriginais(anexoVo.getIdDocumentoMesaVirtual(), idDocumentoAssinatura,
								processo.getIdCliente());

				final byte[] bytesParaPersistir = ProcessoControlador.escolherBytesParaPersistir(bytesOriginais,
						() -> anexoControlador.obterDocModificado(anexoVo.getIdDocumentoMesaVirtual(),
								idDocumentoAssinatura, processo.getIdCliente()));

				anexoVo.setAnexo(
						"data:application/pdf;base64," + Base64.getEncoder().encodeToString(bytesParaPersistir));
			}

			ProcessoAnexoModel anexo = anexoVo
					.popularProcessoAnexoModelAtravesDoFormulario(new ProcessoAnexoModel());
			anexo.setProcesso(processo);
			anexo.setEtapaProcesso(processo.getEtapaProcesso());
			anexo.setCodigo(codigoAnexo);
			anexo.setProcessoOcorrencia(ocorrencia);
			anexo.setAnexo(anexoVo.getAnexo(), diretorioArquivos);
			anexo.setExcluido(false);
			anexo.setSinalizado(false);
			anexo.setPaginado(anexoVo.getPaginar());
			anexo.setVisualizaWeb(true);

			// Attachments are linked to the synchronised requester person only when one exists.
			if (pessoaEProcessos != null) {
				anexo.setIdPessoaAnexo(pessoaEProcessos.getIdPessoa());
			}

			anexo = new ProcessoDAO(conexao).gravar(anexo);

			if (anexoVo.getAssinar()) {
				ProcessoAnexoAssinaturaModel assinatura = new ProcessoAnexoAssinaturaModel();
				assinatura.setCodigo(1);
				assinatura.setAnexo(anexo);
				assinatura.setProcessoOcorrencia(ocorrencia);
				assinatura.setEtapaProcesso(anexo.getEtapaProcesso());

				final RotaDeAssinaturaDeAnexo rota = rotaDeAssinatura(anexo,
						Boolean.TRUE.equals(formulario.getDadosProcesso().getAssinaturaLogin()),
						formulario.getIdentificacaoPorCertificado());

				// Qualified route: the pending challenge and the submitted signature are finalised
				// inside this transaction. The assinatura model is not saved separately here.
				if (rota == RotaDeAssinaturaDeAnexo.QUALIFICADA) {
					final ProcessoDAO processoDaoTx = new ProcessoDAO(conexao);
					AssinaturaAnexoQualificadaControlador.finalizarEGravarNaTransacao(conexao, processoDaoTx,
							diretorioArquivos, assinatura, anexoVo.getIdAssinaturaPendente(),
							anexoVo.getAssinaturaBase64());

				} else if (rota == RotaDeAssinaturaDeAnexo.IDENTIFICACAO_POR_CERTIFICADO) {
					// On the certificate-identification route, the assinatura is saved once before
					// signing and again with the result returned by the signing call.
					assinatura = new ProcessoDAO(conexao).gravar(assinatura);

					final String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(processo.getIdCliente());
					final ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao)
							.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
					assinatura.setArtigoDecretoAssinatura(decreto);

					assinatura = new AssinaturaAnexoControlador()
							.assinarComIdentificacaoPorCertificado(processo, requerentePrincipal, assinatura,
									new ArrayList<>(), urlConsultaAnexoAssinado, anexo, formulario.getCertificado(), diretorioArquivos, brasao);
					assinatura = new ProcessoDAO(conexao).gravar(assinatura);

				} else {
					assinatura = new ProcessoDAO(conexao).gravar(assinatura);

					final String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(processo.getIdCliente());
					// Login signing attaches the decree in force and signs with the session. The
					// legacy route signs with the certificate sent in the form. Both save the
					// result afterwards.
					if (rota == RotaDeAssinaturaDeAnexo.LOGIN) {
						final ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao)
								.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
						assinatura.setArtigoDecretoAssinatura(decreto);

						assinatura = new AssinaturaAnexoControlador().assinarComLogin(sessaoJwt, processo, requerentePrincipal, assinatura,
								new ArrayList<>(), urlConsultaAnexoAssinado, anexo, diretorioArquivos, brasao);
					} else {
						assinatura = new AssinaturaAnexoControlador().assinar(assinatura, processo, requerentePrincipal, anexo,
								formulario.getCertificado(), urlConsultaAnexoAssinado, new ArrayList<>(), diretorioArquivos, brasao);
					}
					assinatura = new ProcessoDAO(conexao).gravar(assinatura);
				}
				// Every attachment marked for signing is collected, whichever route signed it.
				anexosParaAssinatura.add(anexo);
			}
			codigoAnexo++;
		}
		return anexosParaAssinatura;
	}

	private void cadastrarFormularioProcesso(final AberturaProcessoFormulario formulario,
			final ProcessoModel processo,
			final ProcessoOcorrenciaModel ocorrencia,
			final ProcessoRequerenteModel requerentePrincipal,
			final BrasaoModel brasao,
			final Integer codigoAnexoFormulario,
			final String diretorioArquivos,
			final Conexao conexao) {

		// Saves one answer row per question, all sharing one ModeloFormularioModel that carries
		// only the model id. If a form PDF was sent, it is then saved as an unpaginated attachment
		// with the given code. The PDF is signed through the same routes as ordinary attachments,
		// with the login choice taken from assinaturaLoginFormulario.
		ModeloFormularioDAO modeloFormularioDao = new ModeloFormularioDAO(conexao);

		ModeloFormularioModel modeloFormulario = new ModeloFormularioModel();
		modeloFormulario.setIdModeloFormulario(formulario.getDadosFormulario().getIdModeloFormulario());

		final String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(processo.getIdCliente());

		for (PerguntaFormularioVO pergunta : formulario.getDadosFormulario().getPerguntas()) {
			FormularioRespostaModel resposta = new FormularioRespostaModel();

			resposta.setProcesso(processo);

			modeloFormulario.setIdModeloFormulario(formulario.getDadosFormulario().getIdModeloFormulario());
			resposta.setModeloFormulario(modeloFormulario);

			ModeloFormPerguntaModel modeloFormPergunta = new ModeloFormPerguntaModel();
			modeloFormPergunta.setIdModeloFormPergunta(pergunta.getIdModeloFormPergunta());
			resposta.setModeloFormPergunta(modeloFormPergunta);

			resposta.setDescricao(pergunta.getResposta());

			// Each answer is saved separately on the caller's connection, inside its open
			// transaction.
			modeloFormularioDao.gravar(resposta);
		}

		if (formulario.getDadosFormulario().getFormularioPDF() != null) {
			PdfFormularioVO formPDF = formulario.getDadosFormulario().getFormularioPDF();

			ProcessoAnexoModel anexo = formPDF.popularProcessoAnexoModelAtravesDoFormulario(new ProcessoAnexoModel());
			anexo.setProcesso(processo);
			anexo.setEtapaProcesso(processo.getEtapaProcesso());
			anexo.setProcessoOcorrencia(ocorrencia);
			anexo.setCodigo(codigoAnexoFormulario);
			anexo.setAnexo(formPDF.getAnexo(), diretorioArquivos);
			anexo.setModeloFormulario(modeloFormulario);
			anexo.setExcluido(false);
			anexo.setPaginado(false);
			anexo = new ProcessoDAO(conexao).gravar(anexo);

			// Signing happens when the PDF is marked for signing or login signing was chosen for
			// the form. In the latter case, rotaDeAssinatura always selects LOGIN.
			if (formPDF.getAssinar() || formulario.getDadosFormulario().getAssinaturaLoginFormulario()) {
				ProcessoAnexoAssinaturaModel assinatura = new ProcessoAnexoAssinaturaModel();
				assinatura.setCodigo(1);
				assinatura.setAnexo(anexo);
				assinatura.setEtapaProcesso(anexo.getEtapaProcesso());
				assinatura.setProcessoOcorrencia(ocorrencia);

				final RotaDeAssinaturaDeAnexo rota = rotaDeAssinatura(anexo,
						Boolean.TRUE.equals(formulario.getDadosFormulario().getAssinaturaLoginFormulario()),
						formulario.getIdentificacaoPorCertificado());

				if (rota == RotaDeAssinaturaDeAnexo.QUALIFICADA) {
					final ProcessoDAO processoDaoTx = new ProcessoDAO(conexao);
					AssinaturaAnexoQualificadaControlador.finalizarEGravarNaTransacao(conexao, processoDaoTx,
							diretorioArquivos, assinatura, formPDF.getIdAssinaturaPendente(),
							formPDF.getAssinaturaBase64());

				} else {
					assinatura = new ProcessoDAO(conexao).gravar(assinatura);

					if (rota == RotaDeAssinaturaDeAnexo.IDENTIFICACAO_POR_CERTIFICADO) {
						final ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao)
								.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
						assinatura.setArtigoDecretoAssinatura(decreto);

						assinatura = new AssinaturaAnexoControlador()
								.assinarComIdentificacaoPorCertificado(processo, requerentePrincipal, assinatura,
										new ArrayList<>(), urlConsultaAnexoAssinado, anexo, formulario.getCertificado(), diretorioArquivos, brasao);
						assinatura = new ProcessoDAO(conexao).gravar(assinatura);
					} else {
						if (rota == RotaDeAssinaturaDeAnexo.LOGIN) {
							final ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaDAO(conexao)
									.buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
							assinatura.setArtigoDecretoAssinatura(decreto);

							assinatura = new AssinaturaAnexoControlador()
									.assinarComLogin(sessaoJwt, processo, requerentePrincipal, assinatura,
											new ArrayList<>(), urlConsultaAnexoAssinado, anexo, diretorioArquivos, brasao);
						} else {
							assinatura = new AssinaturaAnexoControlador()
									.assinar(assinatura, processo, requerentePrincipal, anexo,
											formulario.getCertificado(), urlConsultaAnexoAssinado, new ArrayList<>(), diretorioArquivos, brasao);
						}
						assinatura = new ProcessoDAO(conexao).gravar(assinatura);
					}
				}
			}
		}
	}

	/**
	 * =========================================================================
	 * Pessoa
	 * =========================================================================
	 * 
	 */
	public PessoaFormulario buscarPessoa(final String cpf, final UUID idCliente) {
		// Resolves a person in two steps on separate connections: the SCP record by CPF/CNPJ, then
		// the process person by the mapped PESSOA client and the SCP code. The connection user is
		// the session when idCliente is null, otherwise the integration user.
		PessoaFormulario formulario = new PessoaFormulario();

		final UUID idClientePessoa;

		if (idCliente == null) {
			idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		} else {
			idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
		}

		final UsuarioLogado usuarioConexao;
		if (idCliente == null) {
			usuarioConexao = sessaoJwt;
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		}

		PessoaScpModel pessoaScp = null;
		// The SCP lookup uses a connection opened with the extra true flag, while the
		// process-person lookup uses a plain one.
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			pessoaScp = new PessoaDAO(conexao).buscarPessoaPorCpfCnpj(cpf);
		}

		PessoaModel pessoa = null;
		if (pessoaScp != null) {
			try (Conexao conexao = new Conexao(usuarioConexao)) {
				pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
						pessoaScp.getCodPessoa());
			}
		}

		// pessoa is searched only when pessoaScp exists, so the first test means no SCP record was
		// found. A found person of another client also yields the empty form. An SCP record with
		// no process person still yields a VO built with a null person.
		if (pessoaScp == null && pessoa ==null) return formulario;
		else if(pessoa !=null && !pessoa.getIdCliente().equals(idClientePessoa)) return formulario;

		formulario.setPessoa(new PessoaVO(pessoa, pessoaScp));

		return formulario;
	}

	/**
	 * =========================================================================
	 * Email
	 * =========================================================================
	 * 
	 */
	private void envioEmail(final ConfiguracaoEmailModel configEmail, final ProcessoModel processo,
			ProcessoRequerenteModel requerentePrincipal, final TipoFluxoProcessoModel tipoProcesso,
			final ProcessoOcorrenciaModel ocorrencia, final List<ProcessoAnexoModel> anexosParaAssinatura) {

		// E-mails go out on a plain new thread started after the commit, so exceptions there never
		// reach the caller or undo the opening. The opening e-mail and the forwarding notice are
		// always attempted; the signature e-mail is sent only when at least one attachment was
		// signed.
		Thread newThread = new Thread(() -> {
			EnvioEmailControlador controlador = new EnvioEmailControlador(sessaoJwt);

			controlador.enviarEmailAberturaProcesso(processo, requerentePrincipal, tipoProcesso.getTipoProcesso(),
					configEmail);

			controlador.enviarEmailProcessoEncaminhadoAvisoDestinatario(processo, tipoProcesso, ocorrencia,
					configEmail);

			if (!anexosParaAssinatura.isEmpty()) {
				controlador.enviarEmailProcessoEncaminhadoComAnexoAssinatura(processo, requerentePrincipal,
						tipoProcesso, ocorrencia, configEmail);
			}
		});

		newThread.start();
	}

	/**
	 * =========================================================================
	 * Requisições de dados do portal para abertura de processo público
	 * =========================================================================
	 */


	public AcessoExternoFormulario linkConsultaProcessso(UUID idCliente) {
		// With a null idCliente, the session's PROCESSO client is used. The external access links
		// arrive as JSON text; the acessoExterno array is taken from the top-level object, and
		// each element is mapped to AcessoExternoVO with Gson, so an array of two objects yields
		// two VOs. Any failure, such as a missing array, is printed and the form is returned
		// without links.
		AcessoExternoFormulario formulario = new AcessoExternoFormulario();
		try {
			if(idCliente == null){
				idCliente= new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
			}

			final String linksAcessoExterno = new ContaControlador().obterLinksAcessoExternoEProcesso(idCliente);
			logger.info(linksAcessoExterno);
			final JsonElement jsonLinksAcessoExterno = new JsonParser().parse(linksAcessoExterno);
			logger.info(jsonLinksAcessoExterno.toString());

			final JsonArray arrayLinksAcessoExterno = (JsonArray) jsonLinksAcessoExterno.getAsJsonObject().get("acessoExterno");
			final Iterator<JsonElement> iteratorLinksAcessoExterno = arrayLinksAcessoExterno.iterator();

			List<AcessoExternoVO> linksAcessoExternoVo = new ArrayList<>();

			while (iteratorLinksAcessoExterno.hasNext()) {
				AcessoExternoVO json2LinksAcessoExterno = new Gson().fromJson(iteratorLinksAcessoExterno.next(), AcessoExternoVO.class);
				linksAcessoExternoVo.add(json2LinksAcessoExterno);
			}

			formulario.setLinksAcessoExterno(linksAcessoExternoVo);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return formulario;
	}

	/**
	 * Sincroniza a pessoa do SCP no cadastro de pessoas do processo.
	 *
	 * @return a PessoaModel sincronizada, ou {@code null} quando não há pessoa
	 *         SCP ou código de pessoa.
	 */
	private PessoaModel sincronizarRequerenteScpNoEProcessos(PessoaScpModel pessoaScp, UsuarioLogado usuarioConexao,
			UUID idCliente) {
		// A null pessoaScp or a null code short-circuits to null without calling the synchroniser.
		return Optional.ofNullable(pessoaScp)
				.map(PessoaScpModel::getCodPessoa)
				.map(codigo -> new OcorrenciaPessoaControlador(usuarioConexao)
						.sincronizarCodPessoaScpExistenteNoEProcessos(codigo, idCliente))
				.orElse(null);
	}

	/**
	 * Uses the same two-step resolution and empty-form rules as buscarPessoa, but finds the SCP
	 * record by code instead of CPF/CNPJ.
	 */
	public PessoaFormulario buscarPessoaPorCodigo(final Integer codigo, final UUID idCliente) {
		PessoaFormulario formulario = new PessoaFormulario();

		final UUID idClientePessoa;

		if (idCliente == null) {
			idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
		} else {
			idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
		}

		final UsuarioLogado usuarioConexao;
		if (idCliente == null) {
			usuarioConexao = sessaoJwt;
		} else {
			usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
		}

		PessoaScpModel pessoaScp = null;
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(codigo);
		}

		PessoaModel pessoa = null;
		if (pessoaScp != null) {
			try (Conexao conexao = new Conexao(usuarioConexao)) {
				pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(idClientePessoa,
						pessoaScp.getCodPessoa());
			}
		}

		if (pessoaScp == null && pessoa ==null) return formulario;
		else if(pessoa !=null && !pessoa.getIdCliente().equals(idClientePessoa)) return formulario;

		formulario.setPessoa(new PessoaVO(pessoa, pessoaScp));

		return formulario;
	}

	/**
	 * Always works under the session. The CPF/CNPJ comes from the principal requester, or from the
	 * session when there is none. The result is the process person id for the session's PESSOA
	 * client, or null when either lookup finds nothing.
	 */
	public UUID retornaIdPessoaDonaDoAnexo(ProcessoRequerenteModel requerentePrincipal) {
		PessoaScpModel pessoaScp = null;
		final UUID idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);

		try (Conexao conexao = new Conexao(sessaoJwt, true)) {
			String cpfCnpj = null;
			if (requerentePrincipal == null) {
				cpfCnpj = sessaoJwt.getCpf();
			} else {
				cpfCnpj = requerentePrincipal.getCpfCnpj();
			}
			pessoaScp = new ComumControlador().getPessoaScpPorCpf(cpfCnpj,conexao);
		}

		if (pessoaScp == null) {
			return null;
		}

		try (Conexao conexao = new Conexao(sessaoJwt)) {
			PessoaModel pessoa = null;
			pessoa = new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(
					idClientePessoa, pessoaScp.getCodPessoa());
			return pessoa != null ? pessoa.getIdPessoa() : null;
		}
	}

}
