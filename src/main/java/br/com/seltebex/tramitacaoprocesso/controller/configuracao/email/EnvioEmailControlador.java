/*
 * Builds and sends the process notification e-mails: opening, rejection, forgotten process
 * numbers, finalization, registration update, forwarding notices, web requests, signature
 * attachments and satisfaction surveys. Each public method reads its subject and body templates
 * (and, for several, an S/N flag) from the given ConfiguracaoEmailModel and skips the send when
 * they are blank. It then picks a recipient, fills a ParametrosEmail and has EnvioEmailServico
 * turn the body template into text before sending. When no requester is given, several methods
 * fall back to the responsible person of the requesting local through getEmailResponsavelLocal,
 * which queries PessoaDAO. The only state shared across calls is the UsuarioLogado used to open
 * each Conexao.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.List;
import java.util.Optional;

import org.jfree.util.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvioEmailControlador {

	/**
	 * Instance logger, used only by the opening and forgotten-number methods; the other methods
	 * log send failures through the static org.jfree.util.Log instead.
	 */
	Logger logger = LoggerFactory.getLogger(EnvioEmailControlador.class);
	
	/**
	 * Identity handed to every Conexao opened in this class, including the one inside
	 * getEmailResponsavelLocal; it is fixed at construction.
	 */
	private final UsuarioLogado usuarioConexao;

	public EnvioEmailControlador(UsuarioLogado usuarioConexao) {
		this.usuarioConexao = usuarioConexao;
	}


	/**
	 * Sends the opening notice to the main requester, or, when requerentePrincipal is null, to the
	 * responsible person of the requesting local. Nothing happens when the subject or body
	 * template is blank or no recipient address is found. A send failure is logged and swallowed,
	 * so the caller never learns of it.
	 */
	public void enviarEmailAberturaProcesso(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, String tipoProcesso, ConfiguracaoEmailModel configEmail) {
		logger.info("INÍCIO enviarEmailAberturaProcesso");
		
		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (configEmail.getAssuntoEmailProcessoAberto() != null && !configEmail.getAssuntoEmailProcessoAberto().isBlank()
				&& configEmail.getCorpoEmailProcessoAberto() != null && !configEmail.getCorpoEmailProcessoAberto().isBlank()) {
			
			String emailRequerente = null;
			String nomeSolicitante = null;
			if(requerentePrincipal != null) {
				emailRequerente = requerentePrincipal.getEmail();
				nomeSolicitante = requerentePrincipal.getNome();
			} else {
				// Unlike the other fallbacks, the local is reloaded from the database by its id,
				// and both the recipient address and the solicitante name come from that loaded
				// record; getEmailResponsavelLocal then opens a second Conexao of its own.
				try (Conexao conexao = new Conexao(usuarioConexao)) {
					LocalTramitacaoModel local = new LocalTramitacaoDAO(conexao).buscarLocalTramitacaoPorIdLocalTramitacao(processo.getLocalRequisicao().getIdLocalTramitacao());
					emailRequerente = getEmailResponsavelLocal(local);
					nomeSolicitante = local.getNome();
				}
			}
			
			// A null, empty or whitespace-only address skips the send silently; no message is
			// returned because the method is void.
			if (emailRequerente != null && !emailRequerente.trim().isEmpty()) {
				//ENVIA O E-MAIL
				EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
				ParametrosEmail params = new ParametrosEmail();
				
				//SETA VALORES
				params.setNomeSolicitante(nomeSolicitante);
				// The number is set only when the process has a code, but exercicio is converted
				// unconditionally, so a null exercicio throws NullPointerException here.
				if(processo.getCodigo() != null) {
					params.setNumeroProcesso(processo.getCodigo().toString());
				}
				params.setExercicio(processo.getExercicio().toString());
				params.setAssunto(tipoProcesso);
				params.setDescricaoProcesso(processo.getDescricaoProcesso());
				params.setDataAbertura(TreatDate.getDataEHora(processo.getDataCriacao()));
				// The document number is taken only from the requester; on the local fallback it
				// stays null.
				params.setNumeroDocumento(requerentePrincipal != null ? requerentePrincipal.getCpfCnpj() : null);
				
				//FORMATA TEXTO
				String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailProcessoAberto());
				
				//ENVIA O E-MAIL
				try {
					emailServico.enviarEmail(emailRequerente, configEmail.getAssuntoEmailProcessoAberto(), corpo, null);
				} catch (Exception e) {
					// The exception is caught here so that a mail failure does not interrupt the
					// caller's flow; only this log line and the stack trace record it.
					logger.error("Erro ao enviar o e-mail de Processo aberto. Verifique as configurações de e-mail.");
					e.printStackTrace();
				}
			}
		}
		logger.info("FIM enviarEmailAberturaProcesso");
	}

	
	/**
	 * Sends the rejection notice only when the flag is S and both templates are filled. The
	 * recipient is always requerentePrincipal's address, with no fallback to the local, so the
	 * requester must be non-null once the flag is on. The returned EsMensagens is empty unless the
	 * send failed.
	 */
	public EsMensagens enviarEmailProcessoRejeitado(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, String motivo, ConfiguracaoEmailModel configEmail) {
		
		EsMensagens esMensagens = new EsMensagens();
		
		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (SimNao.S.equals(configEmail.getEnviarEmailProcessoRejeitado()) 
				&& configEmail.getAssuntoEmailProcessoRejeitado() != null && !configEmail.getAssuntoEmailProcessoRejeitado().isBlank()
				&& configEmail.getCorpoEmailProcessoRejeitado() != null && !configEmail.getCorpoEmailProcessoRejeitado().isBlank()) {
			try (Conexao conexao = new Conexao(usuarioConexao, true)) {
				
				//ENVIA O E-MAIL
				EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
				ParametrosEmail params = new ParametrosEmail();

				//SETA VALORES
				params.setNumeroProcesso(processo.getCodigo() != null ? processo.getCodigo().toString() : null);
				params.setExercicio(processo.getExercicio().toString());
				params.setAssunto(processo.getTipoProcesso() != null ? processo.getTipoProcesso().getTipoProcesso() : null);
				params.setMotivo(motivo);
				
				//FORMATA TEXTO
				String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailProcessoRejeitado());
				
				//ENVIA O E-MAIL
				try {
					emailServico.enviarEmail(requerentePrincipal.getEmail(), configEmail.getAssuntoEmailProcessoRejeitado(), corpo, null);
				} catch (Exception e) {
					e.printStackTrace();
					// The failure is reported as a warning (adicionarNovoAviso), whereas the
					// forgotten-number method reports its failures as errors.
					esMensagens.adicionarNovoAviso("Erro ao enviar o e-mail de Processo Rejeitado. Verifique as configurações de e-mail.");
				}
			}
		}
		
		return esMensagens;
	}

	
	/**
	 * Mails the given address the list of its process numbers, or the "not found" template when
	 * the list is null or empty. All three templates must be filled even though only one body is
	 * used per call; otherwise an error is returned and nothing is sent.
	 */
	public EsMensagens enviarEmailEsqueciNumeroProcesso(String email, List<ProcessoModel> processos, ConfiguracaoEmailModel configEmail) {
		logger.info("INÍCIO enviarEmailEsqueciNumeroProcesso");
		EsMensagens esMensagens = new EsMensagens();
		
		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (configEmail.getAssuntoEmailEsqueciNumeroProcesso() != null && !configEmail.getAssuntoEmailEsqueciNumeroProcesso().isBlank()
				&& configEmail.getCorpoEmailEsqueciNumeroProcesso() != null && !configEmail.getCorpoEmailEsqueciNumeroProcesso().isBlank()
				&& configEmail.getCorpoEmailEsqueciNumeroProcNaoEncontrado() != null && !configEmail.getCorpoEmailEsqueciNumeroProcNaoEncontrado().isBlank()) {
			
			//ENVIA O E-MAIL
			EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
			ParametrosEmail params = new ParametrosEmail();
			
			//SETA VALORES
			if(processos != null && !processos.isEmpty()) {
				// Builds one "codigo / exercicio<br>" line per process, skipping any process
				// without a code or exercicio; for example, codes 12 and 7 with exercicio 5 yield
				// "12 / 5<br>7 / 5<br>".
				String protocolos = "";
				for(ProcessoModel p : processos) {
					if(p.getCodigo() != null && p.getExercicio() != null) {
						protocolos = protocolos.concat(p.getCodigo().toString()).concat(" / ").concat(p.getExercicio().toString()).concat("<br>");
					}
				}
				// protocolos is set whenever the list is non-empty, even if every entry was
				// skipped and the string is still "", so the found template is then chosen with an
				// empty list; it stays null only for a null or empty list.
				params.setProtocolos(protocolos);
			}
			
			//FORMATA TEXTO
			String corpo = emailServico.formatarTexto(params, params.getProtocolos() != null ? configEmail.getCorpoEmailEsqueciNumeroProcesso() : configEmail.getCorpoEmailEsqueciNumeroProcNaoEncontrado());
			
			//ENVIA E-MAIL
			try {
				// The caller's address is used as given; unlike the other methods, this one does
				// not check it for blank.
				emailServico.enviarEmail(email, configEmail.getAssuntoEmailEsqueciNumeroProcesso(), corpo, null);
			} catch (Exception e) {
				esMensagens.adicionarNovoErro("Erro ao enviar o e-mail Esqueci Número de processo. Verifique as configurações de e-mail.");
				e.printStackTrace();
			}
		} else {
			// An incomplete configuration is reported as the same error as a failed send, so the
			// caller cannot tell the two apart.
			esMensagens.adicionarNovoErro("Erro ao enviar o e-mail Esqueci Número de processo. Verifique as configurações de e-mail.");
		}
		
		logger.info("FIM enviarEmailEsqueciNumeroProcesso");
		return esMensagens;
	}

	
	/**
	 * Sends the finalization notice when both templates are filled; no S/N flag governs it. The
	 * recipient falls back to the local's responsible person only when requerentePrincipal itself
	 * is null, and the process code must be non-null because it is converted without a check.
	 */
	public void enviarEmailProcessoFinalizado(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, ConfiguracaoEmailModel configEmail) {

		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (configEmail.getAssuntoEmailProcessoFinalizado() != null && !configEmail.getAssuntoEmailProcessoFinalizado().isBlank()
				&& configEmail.getCorpoEmailProcessoFinalizado() != null && !configEmail.getCorpoEmailProcessoFinalizado().isBlank()) {
			
			try (Conexao conexao = new Conexao(usuarioConexao, true)) {
				
				String emailRequerente = null;
				// A requester who is present but has no address does not trigger the local
				// fallback here, so the send is skipped; the registration-update and forwarding
				// methods fall back in that case too.
				if(requerentePrincipal != null) {
					emailRequerente = requerentePrincipal.getEmail();
				} else {
					// The local attached to the process is used as it is, not reloaded, so its
					// pessoas list must already be populated for the responsible person to be
					// found.
					emailRequerente = getEmailResponsavelLocal(processo.getLocalRequisicao());
				}
				
				if (emailRequerente != null && !emailRequerente.trim().isEmpty()) {
					//ENVIA O E-MAIL
					EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
					ParametrosEmail params = new ParametrosEmail();

					//SETA VALORES
					params.setNumeroProcesso(processo.getCodigo().toString());
					params.setExercicio(processo.getExercicio().toString());
					params.setAssunto(processo.getTipoProcesso() != null ? processo.getTipoProcesso().getTipoProcesso() : null);
					// The finalization date shown is the process's dataAtualizacao, so the mail
					// shows whatever value that field holds at call time.
					params.setDataFinalizacao(TreatDate.getDataEHora(processo.getDataAtualizacao()));
					
					//FORMATA TEXTO
					String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailProcessoFinalizado());
					
					//ENVIA O E-MAIL
					try {
						emailServico.enviarEmail(emailRequerente, configEmail.getAssuntoEmailProcessoFinalizado(), corpo, null);
					} catch (Exception e) {
						Log.error("Erro ao enviar o e-mail de Processo finalizado. Verifique as configurações de e-mail.");
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	/**
	 * Sends the registration-update notice when both templates are filled, with the process
	 * description and creation date/time in the parameters. Code and exercicio must be non-null.
	 */
	public void enviarEmailAlteracaoCadastral(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, ConfiguracaoEmailModel configEmail) {

		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (configEmail.getAssuntoEmailAtualizacaoCadastral() != null && !configEmail.getAssuntoEmailAtualizacaoCadastral().isBlank()
				&& configEmail.getCorpoEmailAtualizacaoCadastral() != null && !configEmail.getCorpoEmailAtualizacaoCadastral().isBlank()) {
			
			try (Conexao conexao = new Conexao(usuarioConexao, true)) {
				
				String emailRequerente = null;
				// Falls back to the local's responsible person both when there is no requester and
				// when the requester has no address.
				if(requerentePrincipal != null && requerentePrincipal.getEmail() != null) {
					emailRequerente = requerentePrincipal.getEmail();
				} else {
					emailRequerente = getEmailResponsavelLocal(processo.getLocalRequisicao());
				}
				
				if (emailRequerente != null && !emailRequerente.trim().isEmpty()) {
					//ENVIA O E-MAIL
					EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
					ParametrosEmail params = new ParametrosEmail();

					//SETA VALORES
					params.setNumeroProcesso(processo.getCodigo().toString());
					params.setExercicio(processo.getExercicio().toString());
					params.setAssunto(processo.getTipoProcesso() != null ? processo.getTipoProcesso().getTipoProcesso() : null);
					params.setDescricaoProcesso(processo.getDescricaoProcesso());
					params.setDataAbertura(TreatDate.getDataEHora(processo.getDataCriacao()));
					
					//FORMATA TEXTO
					String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailAtualizacaoCadastral());
					
					//ENVIA O E-MAIL
					try {
						emailServico.enviarEmail(emailRequerente, configEmail.getAssuntoEmailAtualizacaoCadastral(), corpo, null);
					} catch (Exception e) {
						Log.error("Erro ao enviar o e-mail de Alteração cadastral. Verifique as configurações de e-mail.");
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	/**
	 * Sends the forwarding notice to the requester when the flag is S and both templates are
	 * filled. The occurrence supplies the date and tramitação description, and the process must
	 * have a current etapa because its name is read without a null check.
	 */
	public void enviarEmailProcessoEncaminhadoAvisoRequerente(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, ProcessoOcorrenciaModel ocorrencia, ConfiguracaoEmailModel configEmail) {
		
		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (SimNao.S.equals(configEmail.getEnviarEmailRequerenteProcEncaminhado()) 
				&& configEmail.getAssuntoEmailRequerenteProcEncaminhado() != null && !configEmail.getAssuntoEmailRequerenteProcEncaminhado().isBlank()
				&& configEmail.getCorpoEmailRequerenteProcEncaminhado() != null && !configEmail.getCorpoEmailRequerenteProcEncaminhado().isBlank()) {
			
			try (Conexao conexao = new Conexao(usuarioConexao, true)) {
				
				String emailRequerente = null;
				if(requerentePrincipal != null && requerentePrincipal.getEmail() != null) {
					emailRequerente = requerentePrincipal.getEmail();
				} else {
					emailRequerente = getEmailResponsavelLocal(processo.getLocalRequisicao());
				}
				
				if (emailRequerente != null && !emailRequerente.trim().isEmpty()) {
					//ENVIA O E-MAIL
					EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
					ParametrosEmail params = new ParametrosEmail();

					//SETA VALORES
					params.setNumeroProcesso(processo.getCodigo().toString());
					params.setExercicio(processo.getExercicio().toString());
					params.setAssunto(processo.getTipoProcesso() != null ? processo.getTipoProcesso().getTipoProcesso() : null);
					params.setDescricaoProcesso(processo.getDescricaoProcesso());
					params.setDataOcorrencia(TreatDate.getDataEHora(ocorrencia.getDataOcorrencia()));
					// getEtapaProcesso must be non-null here, or the call throws
					// NullPointerException.
					params.setNomeEtapa(processo.getEtapaProcesso().getNome());
					params.setDescricaoTramitacao(ocorrencia.getDescricao());
					
					//FORMATA TEXTO
					String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailRequerenteProcEncaminhado());
					
					//ENVIA O E-MAIL
					try {
						emailServico.enviarEmail(emailRequerente, configEmail.getAssuntoEmailRequerenteProcEncaminhado(), corpo, null);
					} catch (Exception e) {
						Log.error("Erro ao enviar o e-mail de Processo encaminhado - aviso requerente. Verifique as configurações de e-mail.");
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	/**
	 * Nothing is done unless the flag is set to S. The author lookup and the opt-in check run before
	 * the template check. A missing author or author code makes orElseThrow
	 * throw NoSuchElementException here.
	 */
	public void enviarEmailProcessoEncaminhadoAvisoDestinatario(ProcessoModel processo, TipoFluxoProcessoModel tipoProcesso, ProcessoOcorrenciaModel ocorrencia, ConfiguracaoEmailModel configEmail) {
		
		if (!SimNao.S.equals(configEmail.getEnviarEmailDestinatarioProcEncaminhado())) return;
		
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			
			Integer codPessoa = Optional.ofNullable(ocorrencia.getAutor()).map(PessoaModel::getCodigo).orElseThrow();
			// The recipient is the occurrence's author, looked up as a PessoaScp by person code,
			// not the requester.
			PessoaScpModel pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(codPessoa);
			
			// No record or no address ends the method silently, before the opt-in check or any
			// template is read.
			if (pessoaScp == null || pessoaScp.getEmail() == null ) return;
				
			boolean encaminharEmail;
			ContaControlador contaControlador = new ContaControlador();
			// Any type other than FISICA is treated as a legal entity, so the matching
			// PessoaFisica or PessoaJuridica must be loaded on the record; the opt-in is then
			// checked by CPF or by CNPJ.
			if (pessoaScp.getTipoPessoa().equals(TipoPessoa.FISICA)) {
				PessoaFisicaModel pessoaFisica = pessoaScp.getPessoaFisica();
				encaminharEmail = contaControlador.verificaSeUsuarioAceitaEmailEncaminhado(pessoaFisica.getCpf());
			} else {
				PessoaJuridicaModel pessoaJuridica = pessoaScp.getPessoaJuridica();
				encaminharEmail = contaControlador.verificaSeUsuarioAceitaEmailEncaminhado(pessoaJuridica.getCnpj());
			}
			
			if (!encaminharEmail) return;
			
			//VERIFICA SE CONFIGURAÇÃO EXISTE
			if (SimNao.S.equals(configEmail.getEnviarEmailDestinatarioProcEncaminhado()) && 
					configEmail.getAssuntoEmailDestinatarioProcEncaminhado() != null && !configEmail.getAssuntoEmailDestinatarioProcEncaminhado().isBlank()
					&& configEmail.getCorpoEmailDestinatarioProcEncaminhado() != null && !configEmail.getCorpoEmailDestinatarioProcEncaminhado().isBlank()) {
				
				//ENVIA O E-MAIL
				EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
				ParametrosEmail params = new ParametrosEmail();

				//SETA VALORES
				params.setNumeroProcesso(processo.getCodigo().toString());
				params.setExercicio(processo.getExercicio().toString());
				// The subject comes from the tipoProcesso argument rather than from
				// processo.getTipoProcesso(), so the caller decides which flow type is named.
				params.setAssunto(tipoProcesso != null ? tipoProcesso.getTipoProcesso() : null);
				params.setDataOcorrencia(TreatDate.getDataEHora(ocorrencia.getDataOcorrencia()));
				params.setNomeEtapa(processo.getEtapaProcesso().getNome());
				params.setDescricaoTramitacao(ocorrencia.getDescricao());
				
				//FORMATA TEXTO
				String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailDestinatarioProcEncaminhado());
				
				//ENVIA O E-MAIL
				try {
					// The recipient is the author's address as stored; no trim or blank check is
					// applied, only the null check above.
					emailServico.enviarEmail(pessoaScp.getEmail(), configEmail.getAssuntoEmailDestinatarioProcEncaminhado(), corpo, null);
				} catch (Exception e) {
					Log.error("Erro ao enviar o e-mail de Processo encaminhado - aviso destinatário. Verifique as configurações de e-mail.");
					e.printStackTrace();
				}
			}
		}
		
	}

	
	/**
	 * Notifies the configured web-process responsible address, not the requester, when the
	 * protocolo-web flag is S and that address is non-blank. Its subject and body come from the
	 * destinatário-encaminhado templates, and it fills tipoProcesso instead of assunto and sets no
	 * process number.
	 */
	public void enviarEmailSolicitacaoProcessoWeb(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, ConfiguracaoEmailModel configEmail) {
		
		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (SimNao.S.equals(configEmail.getEnviarEmailProtocoloWeb()) && 
				configEmail.getEmailResponsavelProcessoWeb() != null && !configEmail.getEmailResponsavelProcessoWeb().isBlank()
				&& configEmail.getAssuntoEmailDestinatarioProcEncaminhado() != null && !configEmail.getAssuntoEmailDestinatarioProcEncaminhado().isBlank()
				&& configEmail.getCorpoEmailDestinatarioProcEncaminhado() != null && !configEmail.getCorpoEmailDestinatarioProcEncaminhado().isBlank()) {
			
			//ENVIA O E-MAIL
			EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
			ParametrosEmail params = new ParametrosEmail();

			//SETA VALORES
			params.setExercicio(processo.getExercicio().toString());
			params.setDataOcorrencia(TreatDate.getDataEHora(processo.getDataAtualizacao()));
			params.setTipoProcesso(processo.getTipoProcesso() != null ? processo.getTipoProcesso().getTipoProcesso() : null);
			// A null requester leaves the solicitante name null; exercicio must still be non-null.
			params.setNomeSolicitante(requerentePrincipal != null ? requerentePrincipal.getNome() : null);
			
			//FORMATA TEXTO
			String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailDestinatarioProcEncaminhado());
			
			//ENVIA O E-MAIL
			try {
				emailServico.enviarEmail(configEmail.getEmailResponsavelProcessoWeb(), configEmail.getAssuntoEmailDestinatarioProcEncaminhado(), corpo, null);
			} catch (Exception e) {
				Log.error("Erro ao enviar o e-mail de Solicitação de processo WEB. Verifique as configurações de e-mail.");
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Sends the signature-attachment notice to the occurrence author's address when the flag is S
	 * and both templates are filled. The requester is optional and only adds the name and document
	 * number; ocorrencia.getAutor() must be non-null because its code is read directly.
	 */
	public void enviarEmailProcessoEncaminhadoComAnexoAssinatura(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, TipoFluxoProcessoModel tipoProcesso, ProcessoOcorrenciaModel ocorrencia, ConfiguracaoEmailModel configEmail) {

		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (SimNao.S.equals(configEmail.getEnviarEmailOcorrenciaComAssinatura())
				&& configEmail.getAssuntoEmailProcEncaminhadoAssinatura() != null && !configEmail.getAssuntoEmailProcEncaminhadoAssinatura().isBlank()
				&& configEmail.getCorpoEmailProcEncaminhadoAssinatura() != null && !configEmail.getCorpoEmailProcEncaminhadoAssinatura().isBlank()) {
			
			//ENVIA O E-MAIL
			EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
			try (Conexao conexao = new Conexao(usuarioConexao, true)) {
				// With no author record or a null address the method ends without sending and
				// without a log line.
				PessoaScpModel pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(ocorrencia.getAutor().getCodigo());
				if (pessoaScp != null && pessoaScp.getEmail() != null) {
					ParametrosEmail params = new ParametrosEmail();

					//SETA VALORES
					params.setNumeroProcesso(processo.getCodigo().toString());
					params.setExercicio(processo.getExercicio().toString());
					if(requerentePrincipal != null) {
						params.setNomeSolicitante(requerentePrincipal.getNome());
						params.setNumeroDocumento(requerentePrincipal.getCpfCnpj());
					}
					// As in the destinatário notice, the subject is taken from the tipoProcesso
					// argument, not from the process.
					params.setAssunto(tipoProcesso != null ? tipoProcesso.getTipoProcesso() : null);
					params.setDataOcorrencia(TreatDate.getDataEHora(ocorrencia.getDataOcorrencia()));
					params.setNomeEtapa(processo.getEtapaProcesso().getNome());
					params.setDescricaoTramitacao(ocorrencia.getDescricao());
					
					//FORMATA TEXTO
					String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailProcEncaminhadoAssinatura());
					
					//ENVIA O E-MAIL
					try {
						emailServico.enviarEmail(pessoaScp.getEmail(), configEmail.getAssuntoEmailProcEncaminhadoAssinatura(), corpo, null);
					} catch (Exception e) {
						Log.error("Erro ao enviar o e-mail de Processo encaminhado - anexo para assinatura. Verifique as configurações de e-mail.");
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	/**
	 * Sends the satisfaction-survey link when the flag is S and both templates are filled. The
	 * recipient and solicitante name come from the requester, or from the requesting local and its
	 * responsible person when requerentePrincipal is null.
	 */
	public void enviarEmailPesquisaSatisfacao(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, String url, Integer codigoCliente, ConfiguracaoEmailModel configEmail) {
		
		//VERIFICA SE CONFIGURAÇÃO EXISTE
		if (SimNao.S.equals(configEmail.getEnviarEmailPesquisaSatisfacao()) && 
				configEmail.getAssuntoEmailPesquisaSatisfacao() != null && !configEmail.getAssuntoEmailPesquisaSatisfacao().isBlank()
				&& configEmail.getCorpoEmailPesquisaSatisfacao() != null && !configEmail.getCorpoEmailPesquisaSatisfacao().isBlank()) {
			
			try (Conexao conexao = new Conexao(usuarioConexao, true)) {
				
				String emailRequerente = null;
				String nomeSolicitante = null;
				if(requerentePrincipal != null) {
					emailRequerente = requerentePrincipal.getEmail();
					nomeSolicitante = requerentePrincipal.getNome();
				} else {
					emailRequerente = getEmailResponsavelLocal(processo.getLocalRequisicao());
					// On the fallback the name is the local's own name, and the document number
					// below stays null.
					nomeSolicitante = processo.getLocalRequisicao().getNome();
				}
				
				if (emailRequerente != null && !emailRequerente.trim().isEmpty()) {
					//ENVIA O E-MAIL
					EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
					ParametrosEmail params = new ParametrosEmail();

					//SETA VALORES
					params.setNumeroProcesso(processo.getCodigo().toString());
					params.setExercicio(processo.getExercicio().toString());
					// Appends the process id and client code to the base URL; with a base of
					// "base", process id 42 and client code 7 this gives
					// "base/pesquisa-satisfacao/42/entidade/7". The reassignment changes only the
					// local copy of the parameter, not the caller's string.
					url = url + "/pesquisa-satisfacao/" + processo.getIdProcesso() + "/entidade/" + codigoCliente;
					params.setUrl(url);
					params.setNomeSolicitante(nomeSolicitante);
					params.setNumeroDocumento(requerentePrincipal != null ? requerentePrincipal.getCpfCnpj() : null);
					
					//FORMATA TEXTO
					String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailPesquisaSatisfacao());
					
					//ENVIA O E-MAIL
					try {
						emailServico.enviarEmail(emailRequerente, configEmail.getAssuntoEmailPesquisaSatisfacao(), corpo, null);
					} catch (Exception e) {
						Log.error("Erro ao enviar o e-mail de Pesquisa de satisfação. Verifique as configurações de e-mail.");
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	/**
	 * Returns the address of the first person in the local's pessoas list whose type id equals
	 * LocalTramitacaoControlador.RESPONSAVEL, looked up through PessoaDAO, or null when there is
	 * no such person, no PessoaScp record or no address. local and its pessoas list must be
	 * non-null, and each call opens its own Conexao.
	 */
	private String getEmailResponsavelLocal(LocalTramitacaoModel local) {
		String email = null;
		try (Conexao conexao = new Conexao(usuarioConexao, true)) {
			// RESPONSAVEL is the receiver of equals, so a null type id is simply not matched, but
			// getTipo() itself must be non-null for every person scanned before the match.
			LocalTramitacaoPessoaModel pessoa = local.getPessoas().stream().filter(p -> LocalTramitacaoControlador.RESPONSAVEL.equals(p.getTipo().getIdTipoPessoaTramitacao())).findFirst().orElse(null);
			if(pessoa != null) {
				PessoaScpModel pessoaScp = new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(pessoa.getPessoa().getCodigo());
				email = pessoaScp != null ? pessoaScp.getEmail() : null;
			}
		}
		return email;
	}
	
}
