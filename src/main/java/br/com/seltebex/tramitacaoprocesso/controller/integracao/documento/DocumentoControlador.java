/*
 * Registers and retrieves documents sent for signature by an external integration that
 * authenticates with an access key. Each cadastrar overload resolves the key to a ParametroModel
 * and maps the client to its Sca id. It then checks, in a fixed order, the document fields, the
 * operator, and every signer's server record, person, tramitation permission and eProcessos
 * account. Inside a transaction it numbers the document per year, attaches the PDF, checks that
 * the folder belongs to the key's client, and saves one signature row per listed signer. The
 * instance field idUsuarioCriador is state shared between steps: the operator validation sets it
 * and the save step reads it, so validation must run before vincularAssinantesDocumento on the
 * same instance. buscarDocumento returns a document with each signer's status, and includes the
 * PDF only when the number of signed rows equals the number of signer rows.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.documento;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ValidarCPF;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoObservacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinanteDAO;
import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinanteModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualDAO;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.tramitacaoprocesso.model.operador.OperadorDAO;
import br.com.seltebex.tramitacaoprocesso.model.operador.OperadorScpModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.servidor.ServidorDAO;
import br.com.seltebex.tramitacaoprocesso.model.servidor.ServidorScpModel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class DocumentoControlador {

	private static final Logger log = LoggerFactory.getLogger(DocumentoControlador.class);

	/**
	 * Set when an operator or server account passes the eProcessos checks. It is later copied to
	 * each DocumentoAssinaturaModel and to the document's idUsuarioIntegracao. Because it is an
	 * instance field, its value stays between calls on the same controller, and it is null until
	 * some validation assigns it.
	 */
	private UUID idUsuarioCriador = null;

	/**
	 * The same text is used whether the folder is missing or belongs to another client, so the
	 * response doesn't show which of the two cases occurred.
	 */
	static final String MENSAGEM_PASTA_INVALIDA = "Pasta informada inválida.";

	/** Indica se a pasta informada pela integração é do mesmo cliente da chave de acesso. */
	static boolean pastaPertenceAoCliente(UUID idClienteDaPasta, UUID idClienteDaChave) {
		// A null on either side yields false, so a folder without a drawer, or a key without a
		// client, never matches. buscarDocumento also uses this to compare a document's client
		// with the key's client.
		return idClienteDaPasta != null && idClienteDaChave != null
				&& idClienteDaPasta.equals(idClienteDaChave);
	}

	/**
	 * Valida a pasta informada pela integração: precisa existir e pertencer ao cliente da
	 * chave de acesso usada na requisição. Retorna a pasta quando válida; caso contrário,
	 * adiciona a mensagem genérica (sem expor o id do cliente) e retorna null.
	 */
	private MesaVirtualPastaModel buscarPastaValidada(UUID idMesaVirtualPasta, UUID idClienteDaChave,
			Conexao conexao, EsMensagens esMensagens) {
		MesaVirtualDAO mesaVirtualDAO = new MesaVirtualDAO(conexao);
		// The folder is looked up on the caller's connection, so inside cadastrar this read takes
		// part in the open transaction.
		MesaVirtualPastaModel pasta = mesaVirtualDAO.buscarPastaPorId(idMesaVirtualPasta);
		if (pasta == null) {
			esMensagens.adicionarNovoErro(MENSAGEM_PASTA_INVALIDA);
			return null;
		}
		// The owning client is read from the folder's drawer. A folder without a drawer gives null
		// here and is then rejected by pastaPertenceAoCliente.
		UUID idClienteDaPasta = pasta.getMesaVirtualGaveta() != null ? pasta.getMesaVirtualGaveta().getIdCliente() : null;
		if (!pastaPertenceAoCliente(idClienteDaPasta, idClienteDaChave)) {
			// The ids involved go only to the log. The caller receives just the generic message.
			log.warn("Integracao tentou usar a pasta {} do cliente {} com chave de acesso do cliente {}",
					idMesaVirtualPasta, idClienteDaPasta, idClienteDaChave);
			esMensagens.adicionarNovoErro(MENSAGEM_PASTA_INVALIDA);
			return null;
		}
		return pasta;
	}

	/**
	 * Opens its own connection rather than using the caller's. The Sca id comes back as text and
	 * is parsed to an Integer, which the public methods compare with 0 to detect an unknown
	 * entity.
	 */
	private Integer buscarIdClienteNoScaScp(UUID idCliente) {
		String idNoSca = null;
		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true);) {
			ContaControlador contaControlador = new ContaControlador();
			idNoSca = contaControlador.buscarIdClienteNoScaPorIdCliente(idCliente);
		} 
		
		return Integer.parseInt(idNoSca);

	}

	// Valida se o operador é usuario do EProcessos
	private EsMensagens validarOperadorScpComoUsuarioEProcessos(UUID idCliente, Integer idOperador,
			Integer idNoSca) {
		// The checks run as a chain: the operator is linked to a person, is registered with the
		// entity, has an SCP natural person, that person's CPF maps to an account for this client
		// and system, and the account is not blocked. Each failure adds one error, and the later
		// checks in that branch are skipped.
		UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();
		EsMensagens esMensagens = new EsMensagens();
		OperadorScpModel operadorScp = null;
		PessoaFisicaModel pessoaFisicaScp = null;

		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			OperadorDAO operadorScpDAO = new OperadorDAO(conexao);
			operadorScp = operadorScpDAO.buscarOperadorScpPorIdOperadorECodigoEntidade(idOperador,
					idNoSca);
			// A zero codPessoa is tested before a zero idOperador, so an operator missing both
			// reports only the missing person link.
			if (operadorScp.getCodPessoa() == 0) {
				esMensagens.adicionarNovoErro("Operador com id n° " + idOperador
						+ " não está vinculado a um cadastro de pessoa no SCP.");
			} else if (operadorScp.getIdOperador() == 0) {
				esMensagens.adicionarNovoErro("Operador com id n° " + idOperador
						+ " não está cadastrado como operador da entidade " + idNoSca + " no SCP.");
			} else {
				PessoaDAO pessoaDAO = new PessoaDAO(conexao);
				// The natural person is found through the operator's codPessoa, and its CPF then
				// links SCP data to an eProcessos account.
				pessoaFisicaScp = pessoaDAO.buscarPessoaFisicaPorCodigo(operadorScp.getCodPessoa());
				ContaControlador contaControlador = new ContaControlador();
				if (pessoaFisicaScp != null) {
					UUID idUsuario = contaControlador.buscarIdUsuarioPorIdClienteEIdSistemaECpf(
							idCliente, idSistema, pessoaFisicaScp.getCpf());
					if (idUsuario == null) {
						esMensagens.adicionarNovoErro("Operador com o id n° "
								+ operadorScp.getIdOperador() + " não é usuário do eProcessos.");
					} else {
						Boolean bloqueado = contaControlador.verificarBloqueioUsuario(idUsuario);
						// verificarBloqueioUsuario gives three outcomes. Null means the status
						// could not be read and is reported as a retry error rather than treated
						// as unblocked; true is a blocked error; false adds nothing.
						if (bloqueado != null) {
							if (bloqueado) {
								esMensagens.adicionarNovoErro("Operador com o id n° "
										+ operadorScp.getIdOperador()
										+ " é usuário bloqueado para acesso ao eProcessos.");
							}
						} else {
							esMensagens.adicionarNovoErro(
									"Não foi possível verificar se o operador com o id n° "
											+ operadorScp.getIdOperador()
											+ " está com acesso liberado ao eProcessos. Tente novamente.");
						}
						// Assigned even when the account is blocked or its status is unknown. In
						// those cases the error already added makes cadastrar return before the
						// value is used in that call.
						this.idUsuarioCriador = idUsuario;
					}

				} else {
					esMensagens.adicionarNovoErro(
							"Não existe cadastro de pessoa física no SCP para o operador com a id n° "
									+ operadorScp.getIdOperador() + ". ");
				}
			}
		}
		return esMensagens;
	}

	/**
	 * Reads the whole upload into memory. Files shorter than four bytes are rejected before the
	 * signature test, which keeps the four index reads in range.
	 */
	public EsMensagens validarArquivoDocumento(MultipartFile arquivo) throws IOException {
		EsMensagens esMensagens = new EsMensagens();
		if (arquivo == null) {
			esMensagens.adicionarNovoErro("Documento é obrigatório.");
			return esMensagens;
		}

		byte[] bytesArquivo = arquivo.getBytes();
		if (bytesArquivo.length < 4) {
			esMensagens.adicionarNovoErro("Documento inválido.");
			return esMensagens;
		}
		// Verificando a "assinatura" do Arquivo para ver se é o formato pdf
		if (bytesArquivo[0] == 0x25 && bytesArquivo[1] == 0x50 && bytesArquivo[2] == 0x44
				&& bytesArquivo[3] == 0x46) {
			return esMensagens;
		} else {
			esMensagens.adicionarNovoErro("Documento não está no formato PDF.");
			return esMensagens;
		}
	}

	/**
	 * Unlike validarDadosIntegracao, this collects every missing-field error instead of stopping
	 * at the first. For example, a blank name plus a null folder yields two errors.
	 */
	public EsMensagens validarDocumento(DocumentoVO documento) {

		EsMensagens esMensagens = new EsMensagens();
		if (documento.getNome() == null || documento.getNome().isBlank()) {
			esMensagens.adicionarNovoErro("Nome do documento é obrigatório.");
		}
		if (documento.getIdLocalTramitacao() == null) {
			esMensagens.adicionarNovoErro("Local é obrigatório.");
		}
		if (documento.getIdMesaVirtualPasta() == null) {
			esMensagens.adicionarNovoErro("Pasta é obrigatório.");
		}

		return esMensagens;
	}

	// Valida se o servidor tem pessoa física no SCP e se é usuario do Eprocessos
	private EsMensagens validarServidorScpComoUsuarioEprocessos(UUID idCliente,
			ServidorScpModel servidor) {
		// The SCP natural person is looked up with a short-lived connection, and the account is
		// resolved by CPF after that connection closes. Unlike the operator checks, this method
		// never assigns idUsuarioCriador.
		UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();
		EsMensagens esMensagens = new EsMensagens();
		PessoaFisicaModel pessoaFisicaScp = null;
		ContaControlador contaControlador = new ContaControlador();

		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			PessoaDAO pessoaDAO = new PessoaDAO(conexao);
			pessoaFisicaScp = pessoaDAO.buscarPessoaFisicaPorCodigo(servidor.getCodPessoa());
		}

		if (pessoaFisicaScp != null) {
			UUID idUsuario = contaControlador
					.buscarIdUsuarioPorIdClienteEIdSistemaECpf(idCliente, idSistema, pessoaFisicaScp.getCpf());
			if (idUsuario == null) {
				esMensagens.adicionarNovoErro(
						"Servidor com a matrícula n° " + servidor.getMatricula()
								+ " não é usuário do eProcessos.");
			} else {
				Boolean bloqueado = contaControlador.verificarBloqueioUsuario(idUsuario);
				// The same three-way handling of the blocked flag as for operators: null asks for
				// a retry and true reports a block.
				if (bloqueado != null) {
					if (bloqueado) {
						esMensagens.adicionarNovoErro("Servidor com a matrícula n° "
								+ servidor.getMatricula()
								+ " é usuário bloqueado para acesso ao eProcessos.");
					}
				} else {
					esMensagens.adicionarNovoErro("Não foi possível verificar se o servidor com a matrícula n° "
							+ servidor.getMatricula()
							+ " está com acesso liberado ao eProcessos. Tente novamente.");
				}
			}

		} else {
			esMensagens.adicionarNovoErro(
					"Não existe cadastro de pessoa física no SCP para o servidor com a matrícula n° "
							+ servidor.getMatricula() + ". ");
		}

		return esMensagens;
	}

	// Buscar pessoa SCP pela matricula do servidor e código do ente
	private PessoaScpModel buscarPessoaScpPorMatriculaServidor(Integer matricula,
			Integer codigoEntidade) {

		// Returns null when nothing matches. vincularAssinantesDocumento reads codPessoa from the
		// result directly, so it runs only after the server checks have confirmed each matricula.
		PessoaScpModel pessoaScp = null;
		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true);) {
			PessoaDAO pessoaScpDao = new PessoaDAO(conexao);
			pessoaScp = pessoaScpDao.buscarPessoaScpPorMatriculaServidorScpEPorCodigoEntidade(
					matricula, codigoEntidade);
		} 
		return pessoaScp;
	}

	private List<ServidorScpModel> buscarServidores(List<Integer> matriculas, Integer idNoSca) {
		// Starts as an empty list so callers can test size(). The DAO result then replaces it.
		List<ServidorScpModel> servidores = new ArrayList<>();
		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true);) {
			ServidorDAO servidorDao = new ServidorDAO(conexao);
			servidores = servidorDao.buscarListaDeServidorScpPorListaDeMatriculaECodigoEntidade(
					matriculas, idNoSca);
		} 
		return servidores;
	}

	private EsMensagens validarPessoaTemPermissaoParaTramitar(Integer codigo, Integer matricula,
			PessoaDAO pessoaDao, UUID idCliente) {
		EsMensagens esMensagens = new EsMensagens();
		// Permission depends only on whether the DAO finds the person under its filter for people
		// allowed to tramitate. The matricula is used only in the message.
		PessoaModel pessoa = pessoaDao.buscarPessoaQuePodeTramitarPorCodigoPessoaIdCliente(codigo,
				idCliente);
		if (pessoa == null) {
			esMensagens.adicionarNovoErro("Servidor com a matrícula n° " + matricula
					+ " não tem permissão para tramitar/ assinar.");
		}
		return esMensagens;
	}

	private EsMensagens validarServidorScp(UUID idCliente, Integer idNoSca, List<Integer> matriculas,
			Conexao conexao) {

		EsMensagens esMensagens = new EsMensagens();
		PessoaModel pessoa = null;
		PessoaDAO pessoaDao = new PessoaDAO(conexao);
		// The Pessoa lookups use the client id that idClienteTabelas resolves for the PESSOA
		// table, not idCliente directly.
		UUID idClientePessoa = new ComumControlador().idClienteTabelas(idCliente,
				TabelasCompartilhadas.PESSOA);
		List<ServidorScpModel> servidores = buscarServidores(matriculas, idNoSca);
		// No servers found at all is reported with a single generic error and no per-matricula
		// detail.
		if (servidores.size() != 0) {
			// validar se foi passado alguma matricula errada
			if (servidores.size() < matriculas.size()) {
				List<Integer> matriculasServidor = servidores.stream().map(m -> m.getMatricula())
						.collect(Collectors.toList());
				for (Integer matricula : matriculas) {
					if (!matriculasServidor.contains(matricula)) {
						esMensagens.adicionarNovoErro("Cadastro de servidor com a matrícula n° "
								+ matricula + " não encontrado no SCP.");
						break;
					}
				}
			} else {
				// The per-server checks run only when every matricula matched. The first failing
				// server ends the loop.
				for (ServidorScpModel servidor : servidores) {
					pessoa = pessoaDao
							.buscarPessoaPorIdClienteECodigoPessoa(idClientePessoa,
									servidor.getCodPessoa());
					if (pessoa == null) {
						esMensagens.adicionarNovoErro(
								"Não existe cadastro de pessoa no eProcessos para o servidor com a matrícula n° "
										+ servidor.getMatricula() + ". ");
						break;
					} else {
						// esMensagens is replaced, not merged, by each sub-check. The returned
						// object therefore holds only the last check's messages; any earlier
						// result carried no errors, because an error breaks the loop.
						esMensagens = validarPessoaTemPermissaoParaTramitar(
								servidor.getCodPessoa(), servidor.getMatricula(), pessoaDao,
								idCliente);
						if (esMensagens.contemErro()) {
							break;
						} else {
							// validar se pessoa é usuario do eproces
							esMensagens = validarServidorScpComoUsuarioEprocessos(idCliente,
									servidor);
							if (esMensagens.contemErro()) {
								break;
							}
						}
					}
				}
			}
		} else {
			esMensagens.adicionarNovoErro("Servidores não encontrados.");
		}

		return esMensagens;
	}

	/**
	 * distinct uses Integer equality, so repeated matriculas collapse to one. For example, [5, 5,
	 * 7] becomes [5, 7], which keeps the count comparison in the server checks aligned with the
	 * lookup.
	 */
	private List<Integer> listaDeMatriculas(List<DocumentoAssinanteVO> assinantes) {
		return assinantes.stream().map(a -> a.getMatricula()).distinct().collect(Collectors.toList());
	}

	private List<DocumentoAssinanteVO> listaDeAssinante(List<DocumentoAssinanteVO> assinantes) {
		// distinct relies on DocumentoAssinanteVO's equals. This deduplicated list is what drives
		// signature-row creation.
		return assinantes.stream().distinct().collect(Collectors.toList());
	}

	private DocumentoRetornoVO vincularAssinantesDocumento(UUID idCliente, Integer idNoSca,
			DocumentoDAO documentoDAO, DocumentoModel documento, DocumentoVO documentoVO,
			Conexao conexao) {

		DocumentoRetornoVO documentoRetornoVO = null;
		EsMensagens esMensagens = new EsMensagens();
		// Person rows are read under the PESSOA table client id, the same id the server checks
		// used to confirm each person exists.
		UUID idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);

		try {
			PessoaDAO pessoaDAO = new PessoaDAO(conexao);
			GrupoAssinanteDAO grupoAssinanteDAO = new GrupoAssinanteDAO(conexao);
			// An absent or empty signer list is returned as a warning with no document id, and
			// nothing is saved in this method.
			if (documentoVO.getAssinantes() == null || documentoVO.getAssinantes().isEmpty()) {
				esMensagens.adicionarNovoAviso("Nenhuma pessoa informada.");
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			List<DocumentoAssinaturaModel> assinantes = new ArrayList<>();
			for (DocumentoAssinanteVO assinante : documentoVO.getAssinantes()) {

				DocumentoAssinaturaModel documentoAssinatura = new DocumentoAssinaturaModel();
				documentoAssinatura.setDocumento(documento);
				// The matricula is mapped to its SCP person and then to the eProcessos person
				// through codPessoa. This relies on the earlier server validation having found
				// each matricula.
				PessoaScpModel pessoaScp = buscarPessoaScpPorMatriculaServidor(assinante.getMatricula(), idNoSca);
				PessoaModel pessoa = pessoaDAO.buscarPessoaPorIdClienteECodigoPessoa(idClientePessoa,
						pessoaScp.getCodPessoa());
				documentoAssinatura.setPessoa(pessoa);
				documentoAssinatura.setMatricula(assinante.getMatricula());
				if (assinante.getIdGrupoAssinante() != null) {
					GrupoAssinanteModel grupo = grupoAssinanteDAO
							.buscarGrupoPorId(assinante.getIdGrupoAssinante());
					// An unknown group id stops the method before anything is saved, returning a
					// warning and no document id.
					if (grupo == null) {
						esMensagens.adicionarNovoAviso("Grupo assinante não encontrado.");
						documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
						return documentoRetornoVO;
					}
					documentoAssinatura.setGrupoAssinante(grupo);
				}

				// The creator id comes from the earlier validation. Every row is marked as
				// mandatory and not rejected, and is stamped with the same current timestamp
				// source.
				documentoAssinatura.setIdUsuarioCriador(idUsuarioCriador);
				documentoAssinatura.setDataCriacao(TreatDate.getAgoraTimestamp());
				documentoAssinatura.setObrigatorio(true);
				documentoAssinatura.setAssinaturaRejeitada(false);
				assinantes.add(documentoAssinatura);
			}

			// The signature rows are attached to the document and saved through one gravar call.
			// The returned model replaces the local reference, so the observation and the returned
			// id point to the stored document.
			documento.setSituacao(SituacaoDocumento.ENCAMINHADO_ASSINATURA);
			documento.setAssinantes(assinantes);
			documento = documentoDAO.gravar(documento);

			// An observation row is written only when the request carried one, and it is linked to
			// the saved document.
			if (documentoVO.getObservacao() != null) {
				DocumentoObservacaoModel observacao = new DocumentoObservacaoModel();
				observacao.setDocumento(documento);
				observacao.setDescricao(documentoVO.getObservacao());
				documentoDAO.gravar(observacao);
			}
			esMensagens.adicionarNovoSucessoInsercao();
			documentoRetornoVO = new DocumentoRetornoVO(documento.getIdDocumento(), esMensagens);
		} catch (Exception e) {
			e.printStackTrace();
			esMensagens.adicionarNovoErro("Erro inesperado");
			documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
		}

		return documentoRetornoVO;
	}

	/**
	 * Wraps the bytes in a Base64 data-URI string with a PDF media type. This is the
	 * comma-separated form that validarArquivo decodes, and setAnexo receives it in this form.
	 */
	private String converterAquivoMultipartParabase64(byte[] arquivo) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("data:application/pdf;base64,");
		stringBuilder.append(Base64.getEncoder().encodeToString(arquivo));
		return stringBuilder.toString();
	}

	public DocumentoRetornoVO cadastrar(UUID chaveAcesso, DocumentoVO documentoVO,
			MultipartFile arquivo) {
		DocumentoRetornoVO documentoRetornoVO = null;
		EsMensagens esMensagens = new EsMensagens();
		DocumentoModel documento = new DocumentoModel();
		// The distinct matriculas feed the server checks, while the deduplicated signer list
		// replaces the request's list for creating signature rows.
		List<Integer> matriculas = listaDeMatriculas(documentoVO.getAssinantes());
		documentoVO.setAssinantes(listaDeAssinante(documentoVO.getAssinantes()));

		String arquivoDocumento = null;

		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO);) {

			ParametroControlador parametroControlador = new ParametroControlador();
			ParametroModel parametro = parametroControlador.retornarParametro(chaveAcesso, conexao);
			if (parametro == null) {
				esMensagens.adicionarNovoErro("Chave de acesso inválida.");
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			// A zero Sca id ends the request with a warning rather than an error.
			Integer idNoSca = buscarIdClienteNoScaScp(parametro.getIdCliente());
			if (idNoSca == 0) {
				esMensagens.adicionarNovoAviso("Entidade não encontrada.");
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			// Cheap field checks run first. The operator check then fills idUsuarioCriador, and
			// the server checks query SCP and eProcessos for each matricula.
			esMensagens.adicionar(validarDocumento(documentoVO));
			if (esMensagens.contemErro()) {
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			esMensagens.adicionar(validarOperadorScpComoUsuarioEProcessos(parametro.getIdCliente(),
					documentoVO.getIdOperador(), idNoSca));
			if (esMensagens.contemErro()) {
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			esMensagens.adicionar(validarServidorScp(parametro.getIdCliente(), idNoSca, matriculas,
					conexao));
			if (esMensagens.contemErro()) {
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}

			UUID idClienteDocumento = new ComumControlador().idClienteTabelas(
					parametro.getIdCliente(), TabelasCompartilhadas.DOCUMENTO);
			DocumentoDAO documentoDAO = new DocumentoDAO(conexao);

			// The transaction covers file validation, numbering, the folder check and saving. The
			// validations above ran outside it, some of them on their own connections.
			conexao.beginTransaction();
			try {

				esMensagens.adicionar(validarArquivoDocumento(arquivo));
				if (esMensagens.contemErro()) {
					documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
					return documentoRetornoVO;
				}

				// The upload is read a second time here, after validation succeeded, and converted
				// to a data URI for setAnexo.
				arquivoDocumento = converterAquivoMultipartParabase64(arquivo.getBytes());
				
				Integer exercicio = TreatDate.getYear(new Date());
				// The code is the last code for this document client and year plus one. For
				// example, if the last code in the current year is 41, this document gets 42. The
				// read and the later insert share the transaction.
				Integer codigo = documentoDAO.buscarUltimoCodigoPorIdCliente(idClienteDocumento,
						exercicio) + 1;
				documento.setCodigo(codigo);

				// campos obrigatório
				documento.setExercicio(exercicio);
				documento.setIdCliente(idClienteDocumento);
				documento.setNome(documentoVO.getNome());
				documento.setPaginado(documentoVO.getPaginar() != null && documentoVO.getPaginar());
				// Stores the file using the directory configured in the key's parameters.
				documento.setAnexo(arquivoDocumento, parametro.getDiretorioArquivo());
				// Copies the file name that setAnexo assigned, so setAnexo must run before this
				// line.
				documento.setNomeArquivoOriginal(documento.getNomeArquivo());
				documento.setSituacao(SituacaoDocumento.ENCAMINHADO_ASSINATURA);
				// Campos para controle de consulta
				documento.setIntegrado(true);
				documento.setOperador(documentoVO.getIdOperador());

				documento.setOrigem(documentoVO.getOrigem());

				// gaveta

				if (documentoVO.getIdLocalTramitacao() != null) {
					// Builds a reference that holds only the local's id.
					LocalTramitacaoModel local = new LocalTramitacaoModel();
					local.setIdLocalTramitacao(documentoVO.getIdLocalTramitacao());
					documento.setLocalTramitacao(local);
				}

				if (documentoVO.getIdMesaVirtualPasta() != null) {
					// The folder is checked against the key's raw client id, not the document
					// table client id. On failure the transaction is rolled back and only the
					// generic message is returned.
					MesaVirtualPastaModel pasta = buscarPastaValidada(
							documentoVO.getIdMesaVirtualPasta(), parametro.getIdCliente(), conexao,
							esMensagens);
					if (pasta == null) {
						conexao.rollbackTransaction();
						return new DocumentoRetornoVO(null, esMensagens);
					}
					documento.setMesaVirtualPasta(pasta);
				}

				// At this point idUsuarioCriador holds the operator account set during validation.
				documento.setIdUsuarioIntegracao(this.idUsuarioCriador);
				// grupo e assinante

				documentoRetornoVO = vincularAssinantesDocumento(parametro.getIdCliente(), idNoSca,
						documentoDAO, documento, documentoVO, conexao);
				// Signer errors or exceptions roll back the transaction. Any other outcome,
				// including warnings, leads to the commit below.
				if (documentoRetornoVO.getEsMensagens().contemErro()) {
					conexao.rollbackTransaction();
					return documentoRetornoVO;
				}
				conexao.commitTransaction();
				return documentoRetornoVO;

			} catch (Exception e) {
				// The exception message is appended to the user-facing error before the rollback.
				esMensagens.adicionarNovoErro("Ocorreu um erro, tente novamente. Erro: "
						+ e.getMessage());
				e.printStackTrace();
				conexao.rollbackTransaction();
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
			}
		} 
		// Reached only after the inner catch has built the error result.
		return documentoRetornoVO;
	}

	public DocumentoRetornoVO buscarDocumento(UUID chaveAcesso, UUID idDocumento) {

		DocumentoRetornoVO documentoRetornoVO = new DocumentoRetornoVO();
		EsMensagens esMensagens = new EsMensagens();
		DocumentoModel documento = null;
		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO);) {

			ParametroControlador parametroControlador = new ParametroControlador();
			ParametroModel parametro = parametroControlador.retornarParametro(chaveAcesso, conexao);

			if (parametro == null) {
				esMensagens.adicionarNovoErro("Chave de acesso inválida.");
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}

			// Here the Sca id is used only to reject keys whose entity is unknown.
			Integer idNoSca = buscarIdClienteNoScaScp(parametro.getIdCliente());
			if (idNoSca == 0) {
				esMensagens.adicionarNovoAviso("Entidade não encontrada.");
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
			documento = documentoDAO.buscarDocumentoPorIdDocumento(idDocumento);
			UUID idClienteDocumento = new ComumControlador().idClienteTabelas(
					parametro.getIdCliente(), TabelasCompartilhadas.DOCUMENTO);
			// A document that belongs to another client is reported exactly like a missing one, as
			// "not found".
			if (documento == null
					|| !pastaPertenceAoCliente(documento.getIdCliente(), idClienteDocumento)) {
				esMensagens.adicionarNovoAviso("Documento não encontrado.");
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			
			// The signed rows are compared against all signer rows using
			// DocumentoAssinaturaModel's equals.
			List<DocumentoAssinaturaModel> pessoasAssinantes = documentoDAO.buscarDocumentoAssinaturaPorDocumento(documento.getIdDocumento());
			List<DocumentoAssinaturaModel> pessoasQueAssinaram = documentoDAO.buscarDocumentoAssinaturaAssinadosPorIdDocumento(documento.getIdDocumento());
			List<DocumentoAssinanteVO> assinantesVo = new ArrayList<>();
			DocumentoAssinanteVO assinanteVo = null;

			for (DocumentoAssinaturaModel assinante : pessoasAssinantes) {
				assinanteVo = new DocumentoAssinanteVO();
				assinanteVo.setMatricula(assinante.getMatricula());
				// Signed entries expose both the viewed and signed dates. Unsigned entries expose
				// only the viewed date, which may be null.
				if (pessoasQueAssinaram.contains(assinante)) {
					assinanteVo.setAssinado(true);
					assinanteVo.setDataVisualizado(assinante.getDataVisualizado());
					assinanteVo.setDataAssinatura(assinante.getDataAssinatura());
					
				}else {
					assinanteVo.setAssinado(false);
					assinanteVo.setDataVisualizado(assinante.getDataVisualizado());
				}
				assinantesVo.add(assinanteVo);
			}

			// The id of the latest signature, or null when there is none, selects which modified
			// PDF AnexoControlador returns.
			DocumentoAssinaturaModel ultimaAssinatura = documentoDAO.buscarUltimoAssinaturaPorIdDocumento(documento.getIdDocumento());
			//assinado parcialmente ou não
			byte[] anexoModificado = new AnexoControlador().obterDocModificado(documento.getIdDocumento(), ultimaAssinatura != null ? ultimaAssinatura.getIdDocumentoAssinatura():null, parametro.getIdCliente());
			StringBuilder arquivo = new StringBuilder("data:application/pdf;base64,");
			arquivo.append(Base64.getEncoder().encodeToString(anexoModificado));
			// The file is encoded every time but returned only when the counts match. For example,
			// with 3 signers and 2 signed, the file is null and the statuses are still listed.
			documentoRetornoVO = new DocumentoRetornoVO(documento, pessoasAssinantes.size() == pessoasQueAssinaram.size()? arquivo.toString():null);
			documentoRetornoVO.setAssinantes(assinantesVo);
		} 
		return documentoRetornoVO;
	}

	//validar para dados do documento vindo da integração
	public EsMensagens validarDadosIntegracao(DocumentoVO documento) {

		// Stops at the first failed rule, in this order. For example, a request missing both the
		// process id and the name reports only the process id.
		EsMensagens esMensagens = new EsMensagens();
		if(documento.getIdProcesso() == null) {
			esMensagens.adicionarNovoErro("Id do processo é obrigatório.");
			return esMensagens;
		}
		if(documento.getCpfOperador() == null) {
			esMensagens.adicionarNovoErro("CPF do operador é obrigatório.");
			return esMensagens;
		}
		// The literal "admin" skips CPF validation. Any other value must pass ValidarCPF.
		if(!documento.getCpfOperador().equals("admin")) {
			if(!ValidarCPF.cpfValido(documento.getCpfOperador())) {
				esMensagens.adicionarNovoErro("CPF do operador é inválido.");
				return esMensagens;
			}
		}
		if (documento.getNome() == null || documento.getNome().isBlank()) {
			esMensagens.adicionarNovoErro("Nome do documento é obrigatório.");
			return esMensagens;
		}
		if (documento.getIdLocalTramitacao() == null) {
			esMensagens.adicionarNovoErro("Id do local de tramitação é obrigatório.");
			return esMensagens;
		}
		if (documento.getIdMesaVirtualPasta() == null) {
			esMensagens.adicionarNovoErro("Id da pasta é obrigatório.");
			return esMensagens;
		}

		return esMensagens;
	}

	//Validar se os servidores estão cadastrados no scp, têm pessoa no eProcessos e são usuários do eProcessos
	private EsMensagens validarServidor(UUID idCliente, Integer idNoSca, List<Integer> matriculas,
			Conexao conexao) {

		EsMensagens esMensagens = new EsMensagens();
		List<ServidorScpModel> servidores = buscarServidores(matriculas, idNoSca);
		// Returns at once when no server is found, and at the first unmatched matricula, using the
		// same count comparison as validarServidorScp.
		if(servidores.size() == 0) {
			esMensagens.adicionarNovoErro("Servidores não encontrados.");
			return esMensagens;
		}
		// validar se foi passado alguma matricula errada
		if (servidores.size() < matriculas.size()) {
			List<Integer> matriculasServidor = servidores.stream().map(m -> m.getMatricula())
					.collect(Collectors.toList());
			for (Integer matricula : matriculas) {
				if (!matriculasServidor.contains(matricula)) {
					esMensagens.adicionarNovoErro("Cadastro de servidor com a matrícula n° "
							+ matricula + " não encontrado.");
					return esMensagens;
				}
			}
		}
		PessoaModel pessoa = null;
		PessoaDAO pessoaDao = new PessoaDAO(conexao);
		UUID idClientePessoa = new ComumControlador().idClienteTabelas(idCliente,
				TabelasCompartilhadas.PESSOA);

		// Each server must have an eProcessos person, permission to tramitate, and an unblocked
		// account. The first failure ends the checks.
		for (ServidorScpModel servidor : servidores) {
			pessoa = pessoaDao.buscarPessoaPorIdClienteECodigoPessoa(idClientePessoa,
					servidor.getCodPessoa());
			if (pessoa == null) {
				esMensagens.adicionarNovoErro(
						"Não existe cadastro de pessoa no eProcessos para o servidor com a matrícula n° "
								+ servidor.getMatricula() + ". ");
				return esMensagens;
			}
			// The result replaces esMensagens, so only the last sub-check's messages are returned.
			esMensagens = validarPessoaTemPermissaoParaTramitar(servidor.getCodPessoa(),
					servidor.getMatricula(), pessoaDao, idCliente);
			if (esMensagens.contemErro()) {
				return esMensagens;
			} else {
				// validar se pessoa é usuario do eproces
				UUID idUsuarioOperador = this.idUsuarioCriador;
				esMensagens = validarOperadorOuServidorComoUsuarioEProcessos(idCliente, null,
						servidor.getMatricula(), idNoSca);
				this.idUsuarioCriador = idUsuarioOperador;
				if (esMensagens.contemErro()) {
					break;
				}
			}
		}

		return esMensagens;
	}

	private EsMensagens validarOperadorOuServidorComoUsuarioEProcessos(UUID idCliente, String cpf,
			Integer matricula, Integer idNoSca) {
		// cpf and matricula are alternatives: the DAO looks up the person by whichever is given. A
		// non-null matricula selects the server wording in messages; otherwise the operator
		// wording with the CPF is used.
		UUID idSistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema();
		EsMensagens esMensagens = new EsMensagens();
		PessoaFisicaModel pessoaFisicaScp = null;

		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			PessoaDAO pessoaDAO = new PessoaDAO(conexao);
			pessoaFisicaScp = pessoaDAO.buscarPessoaFisicaPorCpfOuMatriculaServidorECodigoEntidade(cpf,
					matricula, idNoSca);
			ContaControlador contaControlador = new ContaControlador();
			// Each check returns at its first failure, so only an account that passes all checks
			// reaches the assignment of idUsuarioCriador.
			if (pessoaFisicaScp  == null) {
				String mensagem = matricula != null ? "Não existe cadastro de pessoa física para o servidor com a matrícula n° "
						.concat(matricula.toString()).concat(".")
				: "Não existe cadastro de pessoa física para o operador com CPF: ".concat(cpf).concat(".");
				esMensagens.adicionarNovoErro(mensagem);
				return esMensagens;
			}
			UUID idUsuario = contaControlador.buscarIdUsuarioPorIdClienteEIdSistemaECpf(idCliente,
					idSistema, pessoaFisicaScp.getCpf());
			if (idUsuario == null) {
				String mensagem = matricula != null ? "Servidor com a matrícula n° "
						.concat(matricula.toString()).concat(" não é usuário do eProcessos.")
				: "Operador com o CPF: ".concat(cpf).concat(" não é usuário do eProcessos.");
				esMensagens.adicionarNovoErro(mensagem);
				return esMensagens;
			}
			Boolean bloqueado = contaControlador.verificarBloqueioUsuario(idUsuario);
			// Null is tested first, because unboxing a null Boolean in the later if statement
			// would throw.
			if(bloqueado == null) {
				String mensagem = matricula != null ? "Não foi possível verificar se o servidor com a matrícula n° "
						.concat(matricula.toString()).concat(" está com acesso liberado ao eProcessos. Tente novamente.")
						: "Não foi possível verificar se o operador com CPF: ".concat(cpf).concat(" está com acesso liberado ao eProcessos. Tente novamente.");
				esMensagens.adicionarNovoErro(mensagem);
				return esMensagens;
			}
			if (bloqueado) {
				String mensagem = matricula != null ? "Servidor com a matrícula n° "
						.concat(matricula.toString()).concat(" é usuário bloqueado para acesso ao eProcessos.")
				: "Operador com CPF: ".concat(cpf).concat(" é usuário bloqueado para acesso ao eProcessos.");
				esMensagens.adicionarNovoErro(mensagem);
				return esMensagens;
			}
			// Only a found, unblocked account gets here. That is the one path in this method that
			// changes the shared creator id.
			this.idUsuarioCriador = idUsuario;
			
		} 
		return esMensagens;
	}

	public EsMensagens validarArquivo(String arquivo) throws IOException {
		EsMensagens esMensagens = new EsMensagens();
		if (arquivo == null) {
			esMensagens.adicionarNovoErro("Documento é obrigatório.");
			return esMensagens;
		}

		// Expects a data URI and decodes the segment after the first comma as Base64. For example,
		// a payload that decodes to three bytes fails the length check below.
		byte[] bytesArquivo = Base64.getDecoder().decode(arquivo.split(",")[1]);
		if (bytesArquivo.length < 4) {
			esMensagens.adicionarNovoErro("Documento inválido.");
			return esMensagens;
		}
		// Verificando a "assinatura" do Arquivo para ver se é o formato pdf
		if (bytesArquivo[0] == 0x25 && bytesArquivo[1] == 0x50 && bytesArquivo[2] == 0x44
				&& bytesArquivo[3] == 0x46) {
			return esMensagens;
		} else {
			esMensagens.adicionarNovoErro("Documento não está no formato PDF.");
			return esMensagens;
		}
	}


	public DocumentoRetornoVO cadastrar(UUID chaveAcesso, DocumentoVO documentoVO) {

		DocumentoRetornoVO documentoRetornoVO = null;
		EsMensagens esMensagens = new EsMensagens();
		// As in the multipart overload, the distinct matriculas drive the checks and the
		// deduplicated list drives row creation.
		List<Integer> matriculas = listaDeMatriculas(documentoVO.getAssinantes());
		documentoVO.setAssinantes(listaDeAssinante(documentoVO.getAssinantes()));

		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO);) {

			ParametroControlador parametroControlador = new ParametroControlador();
			ParametroModel parametro = parametroControlador.retornarParametro(chaveAcesso, conexao);
			if (parametro == null) {
				esMensagens.adicionarNovoErro("Chave de acesso inválida.");
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			Integer idNoSca = buscarIdClienteNoScaScp(parametro.getIdCliente());
			if (idNoSca == 0) {
				esMensagens.adicionarNovoAviso("Entidade não encontrada.");
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			// Stops on the first missing or invalid field, including the operator CPF rule.
			esMensagens.adicionar(validarDadosIntegracao(documentoVO));
			if (esMensagens.contemErro()) {
				 documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				 return documentoRetornoVO ;
			}
			// The operator is identified by CPF with no matricula. On success this sets
			// idUsuarioCriador to the operator's account.
			esMensagens.adicionar(validarOperadorOuServidorComoUsuarioEProcessos(
					parametro.getIdCliente(), documentoVO.getCpfOperador(), null, idNoSca));
			if (esMensagens.contemErro()) {
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			esMensagens.adicionar(
					validarServidor(parametro.getIdCliente(), idNoSca, matriculas, conexao));
			if (esMensagens.contemErro()) {
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
				return documentoRetornoVO;
			}
			UUID idClienteDocumento = new ComumControlador().idClienteTabelas(
					parametro.getIdCliente(), TabelasCompartilhadas.DOCUMENTO);
			DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
			conexao.beginTransaction();
			try {
				//checando se arquivo já foi incorporado pela integração
				UUID idDocumento = new DocumentoDAO(conexao).buscarDocumentoPorIdProcessoIntegracao(documentoVO.getIdProcesso());
				if(idDocumento != null) {
					documentoRetornoVO = new DocumentoRetornoVO();
					documentoRetornoVO.setIdDocumento(idDocumento);
					esMensagens.adicionarNovoSucesso("Documento já enviado.");
					documentoRetornoVO.setEsMensagens(esMensagens);
					return documentoRetornoVO;
				}
				
				DocumentoModel documento = new DocumentoModel();
				
				// The Base64 text from the request is validated, and then passed to setAnexo
				// unchanged.
				esMensagens.adicionar(validarArquivo(documentoVO.getArquivoPDF()));
				if (esMensagens.contemErro()) {
					documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
					return documentoRetornoVO;
				}
				
				Integer exercicio = TreatDate.getYear(new Date());
				// Numbering works as in the multipart overload: the last code for the client and
				// year plus one.
				Integer codigo = documentoDAO.buscarUltimoCodigoPorIdCliente(idClienteDocumento,
						exercicio) + 1;
				documento.setCodigo(codigo);

				// campos obrigatório para controle de documento
				documento.setExercicio(exercicio);
				documento.setIdCliente(idClienteDocumento);
				documento.setNome(documentoVO.getNome());
				documento.setPaginado(documentoVO.getPaginar() != null && documentoVO.getPaginar());
				documento.setAnexo(documentoVO.getArquivoPDF(), parametro.getDiretorioArquivo());
				documento.setNomeArquivoOriginal(documento.getNomeArquivo());
				documento.setSituacao(SituacaoDocumento.ENCAMINHADO_ASSINATURA);
				
				// Campos para controle de consulta
				documento.setIntegrado(true);
				documento.setOrigem(documentoVO.getOrigem());
				// The operator CPF and the integration process id are stored on the document. The
				// process id is what the duplicate check above searches for.
				documento.setCpfOperador(documentoVO.getCpfOperador());
				documento.setIdProcessoIntegracao(documentoVO.getIdProcesso());
				
				// tipo de documento
				documento.setTipoDocumentoDespesa(documentoVO.getTipoDocumentoDespesa());
				// gaveta
				
				if (documentoVO.getIdLocalTramitacao() != null) {
					LocalTramitacaoModel local = new LocalTramitacaoModel();
					local.setIdLocalTramitacao(documentoVO.getIdLocalTramitacao());
					documento.setLocalTramitacao(local);
				}

				if (documentoVO.getIdMesaVirtualPasta() != null) {
					// The folder is validated against the key's client. A failure rolls back and
					// returns only the generic message.
					MesaVirtualPastaModel pasta = buscarPastaValidada(
							documentoVO.getIdMesaVirtualPasta(), parametro.getIdCliente(), conexao,
							esMensagens);
					if (pasta == null) {
						conexao.rollbackTransaction();
						return new DocumentoRetornoVO(null, esMensagens);
					}
					documento.setMesaVirtualPasta(pasta);
				}

				documento.setIdUsuarioIntegracao(this.idUsuarioCriador);
				// At this point idUsuarioCriador is the operator's account, restored by
				// validarServidor after each signer check.
				documentoRetornoVO = vincularAssinantesDocumento(parametro.getIdCliente(), idNoSca,
						documentoDAO, documento, documentoVO, conexao);
				// Errors from linking signers roll back the transaction; otherwise the document
				// and its signature rows are committed together.
				if (documentoRetornoVO.getEsMensagens().contemErro()) {
					conexao.rollbackTransaction();
					return documentoRetornoVO;
				}
				conexao.commitTransaction();
				return documentoRetornoVO;

			} catch (Exception e) {
				// Any exception is turned into an error result after the rollback, rather than
				// being thrown to the caller.
				esMensagens.adicionarNovoErro("Ocorreu um erro, tente novamente. Erro: "
						+ e.getMessage());
				e.printStackTrace();
				conexao.rollbackTransaction();
				documentoRetornoVO = new DocumentoRetornoVO(null, esMensagens);
			}
		} 
		return documentoRetornoVO;
	}
}
