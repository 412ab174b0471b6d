/*
 * Serves the public side of the process system: it turns an entity code into client data,
 * parameters and menus, builds links into the e-process instance for the session's client,
 * registers citizen users and logs citizens in. Client, system and account data come from
 * ContaControlador as JSON strings, read with Gson or Jackson, while parameters and people come
 * from DAOs over a Conexao. Citizen registration first stores the person, either through the
 * accounting-web integration or in a local transaction that assigns the next person code and its
 * check digit. Only when that step succeeds does it create the user account. Errors at each step
 * are gathered into an EsMensagens instead of being thrown, and login replaces the authentication
 * token with the one returned by client selection.
 */
package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.PessoaContabilidadeWebControlador;
import br.com.seltebex.tramitacaoprocesso.controller.TratadorJson;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.VerificaIntegracaoContabilidadeWeb;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jfree.util.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcessoExternoControlador {
	Logger logger = LoggerFactory.getLogger(EnvioEmailControlador.class);
	/**
	 * Session given to the constructor; buscar and possuiLicencaModulo156 open connections with
	 * it, listarLinks reads the client id from it, and it is handed on to the group and
	 * accounting-web controllers.
	 */
	private TramitacaoProcessoSessaoJwt sessaoJwt;
	/**
	 * Used in listarLinks to keep only this system's entry from the list of systems the token can
	 * see.
	 */
	private static final UUID ID_SISTEMA_EPROCESSOS = UUID.fromString("fe5fa9aa-90dd-d42f-ba3b-5769505bdc78");
	
	public AcessoExternoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
		this.sessaoJwt = sessaoJwt;
	}

	/**
	 * Returns a form that carries either an error message (null code, or a client lookup that
	 * yields null or an empty string) or the client's parameter data, name, id and menus.
	 * Exceptions raised inside the connection block are not caught here, so they reach the caller.
	 */
	public AcessoExternoFormulario buscar(Integer codEntidade, HttpServletRequest request) {
		AcessoExternoFormulario formulario = new AcessoExternoFormulario();
		EsMensagens esMensagens = new EsMensagens();
		if (codEntidade == null) {
			esMensagens.adicionarNovoErro("Entidade nula");
			formulario.setEsMensagens(esMensagens);
			return formulario;
		}
		// The client lookup is made with a null token, unlike listarLinks, which passes the
		// request's token.
		String cliente = new ContaControlador().obterCliente(codEntidade.toString(), null);
		if (cliente == null || cliente.isEmpty()) {
			esMensagens.adicionarNovoErro("Entidade não encontrada");
			formulario.setEsMensagens(esMensagens);
			return formulario;
		}

		// The reply must be a JSON object with an "id" holding UUID text and a "nome"; if either
		// is missing, Gson's get returns null and the getAsString call throws.
		JsonObject jsonCliente = new Gson().fromJson(cliente, JsonObject.class);
		UUID idCliente = UUID.fromString(jsonCliente.get("id").getAsString());
		String nomeCliente = jsonCliente.get("nome").getAsString();

		// The parameter row is looked up by the id that ComumControlador returns for the PARAMETRO
		// shared table, not directly by the client id.
		UUID idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
			// Whether citizens must log in comes from the client's parameter row, not from the
			// request.
			formulario.setLoginCidadao(parametro.getObrigaLoginCidadao());
			AcessoExternoVO acessoExterno = new AcessoExternoVO(parametro);
			acessoExterno.setNome(nomeCliente);
			acessoExterno.setId(idCliente);
			
			// The menu reply is parsed as a JSON array; any other JSON shape makes getAsJsonArray
			// throw.
			String menus = new ContaControlador().obterMenuPorSistema(request);
			JsonElement jsonMenus = new JsonParser().parse(menus);
			JsonArray arrayMenus = jsonMenus.getAsJsonArray();
			Iterator<JsonElement> iteratorMenus = arrayMenus.iterator();
			
			List<AcessoExternoMenuVO> menusVo = new ArrayList<>();
			while (iteratorMenus.hasNext()) {
				AcessoExternoMenuVO menuVo = new Gson().fromJson(iteratorMenus.next(), AcessoExternoMenuVO.class);
				// Each menu link is tied to the entity; for example, a link "/consulta" with
				// entity 42 becomes "/consulta/entidade/42".
				menuVo.setLink(menuVo.getLink()+"/entidade/"+codEntidade);
				menusVo.add(menuVo);
			}
			
			formulario.setRetorno(acessoExterno);
			formulario.setMenus(menusVo);
		}
		return formulario;
	}

	
        /**
         * Builds the external links for the session's client: fixed e-process pages as one map, an
         * optional 156 link, and one process-opening option per flow group. Every URL is the
         * instance URL followed directly by a path, with no separator added.
         */
        public LinksVO listarLinks(HttpServletRequest request) {
        List<Map<String, String>> dadosUrl = new ArrayList<>();
        List<OpcaoParaSelect> grupoTipoFluxoProcessoFormulario = new ArrayList<>();
        
        GrupoTipoFluxoProcessoControlador controlador = new GrupoTipoFluxoProcessoControlador(sessaoJwt);
        LinksVO linksVO = new LinksVO();
        String tokenJwt = TokenServico.getTokenString(request);
        // The client comes from the session's id for the process system. Its "idNoSca" field is
        // the code placed at the end of every link path.
        String cliente = new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
        JsonObject jsonCliente = new Gson().fromJson(cliente, JsonObject.class);
        
        UUID idCliente = UUID.fromString(jsonCliente.get("id").getAsString());
        String codCliente = jsonCliente.get("idNoSca").getAsString();
        
        List<SistemaVO> sistemas = new ContaControlador().obterSistemas(tokenJwt);
        logger.info("Sistemas {}", sistemas);
        // Keeps only entries whose system id equals ID_SISTEMA_EPROCESSOS; an empty result leaves
        // the base URL empty.
        sistemas = sistemas.stream().filter(s -> s.getIdSistema().equals(ID_SISTEMA_EPROCESSOS)).collect(Collectors.toList());

        
        // Stays empty when no instance belongs to this client. If several systems match, the last
        // matching instance found wins.
        String urlEProcessosCliente = "";
        for(SistemaVO s: sistemas) {
        	InstanciaSistemaVO instancia = s.getInstancias().stream().filter(i -> i.getIdCliente().equals(idCliente)).findFirst().orElse(null);
        	if(instancia != null) urlEProcessosCliente = instancia.getUrl();
        }
        

      
        Map<String,String> dados = new HashMap<>();

        	// These four entries are written every time, even with an empty URL, in which case
        	// they are bare relative paths such as "consulta-processo/entidade/123".
        	dados.put("aberturaDeProcesso", urlEProcessosCliente + "abertura-processo/entidade/" + codCliente);
            dados.put("consultaDeProcesso", urlEProcessosCliente + "consulta-processo/entidade/" + codCliente);
            dados.put("esqueciONumeroDoProcesso", urlEProcessosCliente + "esqueci-processo/entidade/" + codCliente);
            dados.put("consultaAnexoAssinado", urlEProcessosCliente + "consulta-anexo-assinado/entidade/" + codCliente);
        // possuiLicencaModulo156 runs first, so it opens a connection even when the URL or code
        // turns out to be empty; the 156 link needs the license, a URL and a non-empty code.
        if (possuiLicencaModulo156(idCliente) && !urlEProcessosCliente.isEmpty() && codCliente != null && !codCliente.isEmpty()){
            dados.put("processo156", urlEProcessosCliente + "processo-156/entidade/" + codCliente);
        }
        // The list always holds exactly one map.
        dadosUrl.add(dados);
        
        linksVO.setDadosUrl(dadosUrl);
        
        // For each group the option value is URL + "abertura-processo/entidade/" + group id + "/"
        // + client code, and its label is the group name; the group id comes before the client
        // code, unlike the base links.
        List<GrupoTipoFluxoProcessoFormulario> formularios = controlador.listarGrupos(idCliente);
    	List<OpcaoParaSelect> listaGrupoTipoFluxoProcessoFormulario = new ArrayList<>();
        for (GrupoTipoFluxoProcessoFormulario formulario : formularios) {
        	OpcaoParaSelect opcaoParaSelect = new OpcaoParaSelect(urlEProcessosCliente + "abertura-processo/entidade/" + formulario.getGrupoTipoFluxoProcesso().getId() + "/" + codCliente, formulario.getGrupoTipoFluxoProcesso().getNome());
        	listaGrupoTipoFluxoProcessoFormulario.add(opcaoParaSelect);
        }
        linksVO.setDadosGrupoUrl(listaGrupoTipoFluxoProcessoFormulario);
        return linksVO;
    }
    
    /**
     * Returns true only when a parameter row exists and its 156 flag is Boolean.TRUE. A missing
     * row, a null flag or any exception, which is logged, gives false.
     */
    private boolean possuiLicencaModulo156(UUID idCliente) {
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            return parametro != null && Boolean.TRUE.equals(parametro.getPossuiModulo156());
        } catch (Exception e) {
            logger.error("Falha ao verificar a licença do Módulo 156 para o cliente {}", idCliente, e);
            return false;
        }
    }


	/**
	 * Registers a legal-entity citizen in two phases. It first stores or updates the person found
	 * by CNPJ, and any failure there returns at once with one error. It then creates the account
	 * and copies over any ERRO messages from the reply. A success message is added only when no
	 * error was collected.
	 */
	private EsMensagens criarUsuarioCidadaoPessoaJuridica(AcessoExternoFormularioCadastroCidadaoVO cidadao, UUID idCliente) {
		EsMensagens esMensagens = new EsMensagens();

		PessoaJuridicaModel pessoaJuridica = new PessoaJuridicaModel();
		String tokenJwt = null;
		// The connection is opened as the integration user with the flag set to true, not with the
		// session, so registration does not depend on a logged-in user.
		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			PessoaScpModel pessoa = null;
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			Timestamp dataAtual = TreatDate.getAgoraTimestamp();
			// Persistindo a pessoa jurídica
			pessoaJuridica = pessoaDao.buscarPessoaJuridicaPeloCnpj(cidadao.getCpfCnpj());

			// No legal entity has this CNPJ yet, so a new person with a freshly assigned code is
			// built.
			if (pessoaJuridica == null) {
				pessoaJuridica = new PessoaJuridicaModel();
				pessoaJuridica.setCnpj(cidadao.getCpfCnpj());

				if (pessoaJuridica.getCodPessoa() != null) {
					pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaJuridica.getCodPessoa());
				}

				// A new person gets a creation time and the NFS-e user flag "0"; the fields set
				// below are filled from the form on both new and reused records.
				if (pessoa == null) {
					pessoa = new PessoaScpModel();
					pessoa.setDataCriacao(dataAtual);
					pessoa.setIsUsuarioNfsE("0");
				}

				pessoa.setBairro(cidadao.getBairro());
				pessoa.setCelular(cidadao.getCelular());
				pessoa.setCep(cidadao.getCep());
				pessoa.setCidade(cidadao.getCidade().getNomeMunicipio());
				pessoa.setComplemento(cidadao.getComplemento());
				pessoa.setEmail(cidadao.getEmail());
				pessoa.setEndereco(cidadao.getEndereco());
				pessoa.setNome(cidadao.getRazaoSocial());
				pessoa.setNumero(cidadao.getNumero());
				pessoa.setTelefone(cidadao.getTelefone());
				pessoa.setUf(cidadao.getUf());
				pessoa.setTipoPessoa(TipoPessoa.JURIDICA);
				pessoa.setDataAtualizacao(dataAtual);
				
				// When the accounting-web integration is active, the person is sent there with the
				// legal entity attached and no local transaction is opened.
				if(new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
					pessoaJuridica.setNomeFantasia(cidadao.getNomeFantasia());
					pessoa.setPessoaJuridica(pessoaJuridica);
					new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, idCliente, conexao);
				} else {
					// The local path sets the code to the highest existing code plus one and adds
					// its check digit; for example, last code 1234 gives 1235 with digit "1". The
					// person row is written first so that its code can be copied onto the
					// legal-entity row, and both rows are committed or rolled back together.
					conexao.beginTransaction();
					try {
						Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
						codPessoa += 1;
						pessoa.setCodPessoa(codPessoa);
						pessoa.setDigito(getDigit(codPessoa.toString()));
						pessoa = pessoaDao.gravar(pessoa);

						pessoaJuridica.setCodPessoa(pessoa.getCodPessoa());
						pessoaJuridica.setNomeFantasia(cidadao.getNomeFantasia());
						pessoaJuridica = pessoaDao.gravar(pessoaJuridica);
						conexao.commitTransaction();
					} catch (Exception e) {
						Log.error("Erro ao cadastrar pessoa.");
						e.printStackTrace();
						conexao.rollbackTransaction();
						esMensagens.adicionarNovoErro("Erro ao cadastrar pessoa!");
						return esMensagens;
					}
				}
			} else {
				// The CNPJ already exists: the person linked to its code is reused, or a new one
				// is built if none is found. No new code is assigned before saving.
				pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaJuridica.getCodPessoa());
				if (pessoa == null) {
					pessoa = new PessoaScpModel();
					pessoa.setDataCriacao(dataAtual);
					pessoa.setIsUsuarioNfsE("0");
				}

				pessoa.setBairro(cidadao.getBairro());
				pessoa.setCelular(cidadao.getCelular());
				pessoa.setCep(cidadao.getCep());
				pessoa.setCidade(cidadao.getCidade().getNomeMunicipio());
				pessoa.setComplemento(cidadao.getComplemento());
				pessoa.setEmail(cidadao.getEmail());
				pessoa.setEndereco(cidadao.getEndereco());
				pessoa.setNome(cidadao.getRazaoSocial());
				pessoa.setNumero(cidadao.getNumero());
				pessoa.setTelefone(cidadao.getTelefone());
				pessoa.setUf(cidadao.getUf());
				pessoa.setTipoPessoa(TipoPessoa.JURIDICA);
				pessoa.setDataAtualizacao(dataAtual);
				
				if(new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
					pessoaJuridica.setNomeFantasia(cidadao.getNomeFantasia());
					pessoa.setPessoaJuridica(pessoaJuridica);
					new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, idCliente, conexao);
				} else {
					conexao.beginTransaction();
					try {
						pessoa = pessoaDao.gravar(pessoa);
						pessoaJuridica.setCodPessoa(pessoa.getCodPessoa());
						pessoaJuridica.setNomeFantasia(cidadao.getNomeFantasia());
						pessoaJuridica = pessoaDao.gravar(pessoaJuridica);
						conexao.commitTransaction();
					} catch (Exception e) {
						Log.error("Erro ao cadastrar pessoa.");
						e.printStackTrace();
						conexao.rollbackTransaction();
						esMensagens.adicionarNovoErro("Erro ao cadastrar pessoa!");
						return esMensagens;
					}
				}

			}
		} catch (Exception e) {
			Log.error("Erro ao cadastrar pessoa.");
			e.printStackTrace();
			esMensagens.adicionarNovoErro("Erro ao cadastrar pessoa!");
			return esMensagens;
		}

		// The account login is the email and the nickname is the trimmed company name; the CNPJ
		// goes into the CPF field.
		FormularioCadastroUsuarioCidadaoVO formularioUsuarioCidadao = new FormularioCadastroUsuarioCidadaoVO();
		formularioUsuarioCidadao.setNome(cidadao.getRazaoSocial());
		formularioUsuarioCidadao.setLogin(cidadao.getEmail());
		formularioUsuarioCidadao.setSenha(cidadao.getSenha());
		formularioUsuarioCidadao.setCpf(cidadao.getCpfCnpj());
		formularioUsuarioCidadao.setApelido(cidadao.getRazaoSocial().trim());

		// The account call is authorized by a token built from a fixed identifier and the
		// citizen's document number, not by the session.
		tokenJwt = TokenServico.criarToken("d083dd62-bf93-4638-9a04-fff38aea924d", cidadao.getCpfCnpj());
		try {
			String resposta = new ContaControlador().criarUsuarioCidadaoEProcessos(formularioUsuarioCidadao, idCliente, tokenJwt);

			ObjectMapper objectMapper = new ObjectMapper();

			JsonNode rootNode = objectMapper.readTree(resposta);

			// Only messages whose "tipo" is "ERRO" are copied. A reply without "esMensagens" or
			// "mensagens" counts as success, while a reply that is not valid JSON adds "Erro ao
			// criar usuário!".
			if (rootNode.has("esMensagens")) {
				JsonNode esMensagensNode = rootNode.get("esMensagens");

				if (esMensagensNode.has("mensagens")) {
					JsonNode mensagensNode = esMensagensNode.get("mensagens");

					for (JsonNode mensagemNode : mensagensNode) {
						if (mensagemNode.has("tipo") && mensagemNode.get("tipo").asText().equals("ERRO")) {
							String mensagemErro = mensagemNode.get("mensagem").asText();
							esMensagens.adicionarNovoErro(mensagemErro);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			esMensagens.adicionarNovoErro("Erro ao criar usuário!");
		}

		if (!esMensagens.contemErro()) {
			esMensagens.adicionarNovoSucesso("Usuário criado com sucesso!");
		}
		return esMensagens;
	}

	/**
	 * Registers a natural-person citizen with the same two phases as the legal-entity version:
	 * store the person by CPF, then create the account. The differences are that the name and
	 * nickname come from the form as given, and a new person also receives the birth date with sex
	 * and CNH model set to 0.
	 */
	private EsMensagens criarUsuarioCidadaoPessoaFisica(AcessoExternoFormularioCadastroCidadaoVO cidadao,
			UUID idCliente) {
		EsMensagens esMensagens = new EsMensagens();
		PessoaFisicaModel pessoaFisica = new PessoaFisicaModel();
		String tokenJwt = null;
		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
			PessoaScpModel pessoa = null;
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			Timestamp dataAtual = TreatDate.getAgoraTimestamp();
			// Persistindo a pessoa física
			pessoaFisica = pessoaDao.buscarPessoaFisicaPeloCpf(cidadao.getCpfCnpj());

			// No natural person has this CPF, so one is built with default sex and CNH model
			// codes, and a new person code is assigned below.
			if (pessoaFisica == null) {
				pessoaFisica = new PessoaFisicaModel();
				pessoaFisica.setCpf(cidadao.getCpfCnpj());
				pessoaFisica.setTpSexo(0);
				pessoaFisica.setTpModeloCnh(0);
				pessoaFisica.setDataNascimento(cidadao.getDataNascimento());

				if (pessoaFisica.getCodPessoa() != null) {
					pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaFisica.getCodPessoa());
				}

				if (pessoa == null) {
					pessoa = new PessoaScpModel();
					pessoa.setDataCriacao(dataAtual);
					pessoa.setIsUsuarioNfsE("0");
				}

				pessoa.setBairro(cidadao.getBairro());
				pessoa.setCelular(cidadao.getCelular());
				pessoa.setCep(cidadao.getCep());
				pessoa.setCidade(cidadao.getCidade().getNomeMunicipio());
				pessoa.setComplemento(cidadao.getComplemento());
				pessoa.setEmail(cidadao.getEmail());
				pessoa.setEndereco(cidadao.getEndereco());
				pessoa.setNome(cidadao.getNome());
				pessoa.setNumero(cidadao.getNumero());
				pessoa.setTelefone(cidadao.getTelefone());
				pessoa.setUf(cidadao.getUf());
				pessoa.setTipoPessoa(TipoPessoa.FISICA);
				pessoa.setDataAtualizacao(dataAtual);
				
				// The accounting-web path attaches the natural-person record to the person and
				// sends both, with no local transaction.
				if(new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
					pessoa.setPessoaFisica(pessoaFisica);
					new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, idCliente, conexao);
				} else {
					// The next code is the highest code plus one, with its check digit; the person
					// is saved before the natural-person row so that row can take the person's
					// code, and both are committed or rolled back together.
					conexao.beginTransaction();
					try {
						Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
						codPessoa += 1;
						pessoa.setCodPessoa(codPessoa);
						pessoa.setDigito(getDigit(codPessoa.toString()));
						pessoa = pessoaDao.gravar(pessoa);

						pessoaFisica.setCodPessoa(pessoa.getCodPessoa());
						pessoaFisica = pessoaDao.gravar(pessoaFisica);
						conexao.commitTransaction();
					} catch (Exception e) {
						Log.error("Erro ao cadastrar pessoa.");
						e.printStackTrace();
						conexao.rollbackTransaction();
						esMensagens.adicionarNovoErro("Erro ao cadastrar pessoa!");
						return esMensagens;
					}
				}

			} else {
				// The CPF already exists, so its linked person is updated in place, or rebuilt if
				// missing, and keeps its current code.
				pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaFisica.getCodPessoa());
				if (pessoa == null) {
					pessoa = new PessoaScpModel();
					pessoa.setDataCriacao(dataAtual);
					pessoa.setIsUsuarioNfsE("0");
				}

				pessoa.setBairro(cidadao.getBairro());
				pessoa.setCelular(cidadao.getCelular());
				pessoa.setCep(cidadao.getCep());
				pessoa.setCidade(cidadao.getCidade().getNomeMunicipio());
				pessoa.setComplemento(cidadao.getComplemento());
				pessoa.setEmail(cidadao.getEmail());
				pessoa.setEndereco(cidadao.getEndereco());
				pessoa.setNome(cidadao.getNome());
				pessoa.setNumero(cidadao.getNumero());
				pessoa.setTelefone(cidadao.getTelefone());
				pessoa.setUf(cidadao.getUf());
				pessoa.setTipoPessoa(TipoPessoa.FISICA);
				pessoa.setDataAtualizacao(dataAtual);
				
				if(new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
					pessoa.setPessoaFisica(pessoaFisica);
					new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, idCliente, conexao);
				} else {
					conexao.beginTransaction();
					try {
						pessoa = pessoaDao.gravar(pessoa);
						pessoaFisica.setCodPessoa(pessoa.getCodPessoa());
						pessoaFisica = pessoaDao.gravar(pessoaFisica);
						conexao.commitTransaction();
					} catch (Exception e) {
						Log.error("Erro ao cadastrar pessoa.");
						e.printStackTrace();
						conexao.rollbackTransaction();
						esMensagens.adicionarNovoErro("Erro ao cadastrar pessoa!");
						return esMensagens;
					}
				}
			}
		} catch (Exception e) {
			Log.error("Erro ao cadastrar pessoa.");
			e.printStackTrace();
			esMensagens.adicionarNovoErro("Erro ao cadastrar pessoa!");
			return esMensagens;
		}

		FormularioCadastroUsuarioCidadaoVO formularioUsuarioCidadao = new FormularioCadastroUsuarioCidadaoVO();
		formularioUsuarioCidadao.setNome(cidadao.getNome());
		formularioUsuarioCidadao.setLogin(cidadao.getEmail());
		formularioUsuarioCidadao.setSenha(cidadao.getSenha());
		formularioUsuarioCidadao.setCpf(cidadao.getCpfCnpj());
		formularioUsuarioCidadao.setApelido(cidadao.getApelido());

		// The token is built from the same fixed identifier and the CPF, and authorizes only the
		// account creation call.
		tokenJwt = TokenServico.criarToken("d083dd62-bf93-4638-9a04-fff38aea924d", cidadao.getCpfCnpj());
		try {
			String resposta = new ContaControlador().criarUsuarioCidadaoEProcessos(formularioUsuarioCidadao, idCliente, tokenJwt);

			ObjectMapper objectMapper = new ObjectMapper();

			JsonNode rootNode = objectMapper.readTree(resposta);

			if (rootNode.has("esMensagens")) {
				JsonNode esMensagensNode = rootNode.get("esMensagens");

				if (esMensagensNode.has("mensagens")) {
					JsonNode mensagensNode = esMensagensNode.get("mensagens");

					for (JsonNode mensagemNode : mensagensNode) {
						if (mensagemNode.has("tipo") && mensagemNode.get("tipo").asText().equals("ERRO")) {
							String mensagemErro = mensagemNode.get("mensagem").asText();
							esMensagens.adicionarNovoErro(mensagemErro);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			esMensagens.adicionarNovoErro("Erro ao criar usuário!");
		}

		if (!esMensagens.contemErro())
			esMensagens.adicionarNovoSucesso("Usuário criado com sucesso!");
		return esMensagens;
	}

	/**
	 * A document type of 0 selects the natural-person flow; any other value selects the
	 * legal-entity flow.
	 */
	public EsMensagens criarUsuarioCidadao(AcessoExternoFormularioCadastroCidadaoVO cidadao, UUID idCliente) {

		if (cidadao.getTipoDocumento() == 0) {
			return criarUsuarioCidadaoPessoaFisica(cidadao, idCliente);
		} else {
			return criarUsuarioCidadaoPessoaJuridica(cidadao, idCliente);
		}
	}

	/**
	 * Authenticates with the account service, and only when that raises no error selects the
	 * form's client for the process system using the login token. ERRO messages from the selection
	 * are added to the login messages, and an unreadable selection reply returns with "Erro ao
	 * selecionar sistema.".
	 */
	public LoginRespostaJson loginCidadao(LoginCidadaoFormulario formulario) {

		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode rootNode = null;

		String login = new ContaControlador().login(formulario);
		LoginRespostaJson respostaLogin = TratadorJson.tratarJson(login, LoginRespostaJson.class);
		
		if(!respostaLogin.getEsMensagens().contemErro()) {
			String selecionarSistema = new ContaControlador().selecionarClientePorSistema(formulario.getIdCliente(), SistemaIds.TRAMITACAO_PROCESSO.getIdSistema(), respostaLogin.getTokenJwt());

	
			
				try {
					rootNode = objectMapper.readTree(selecionarSistema);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
					respostaLogin.getEsMensagens().adicionarNovoErro("Erro ao selecionar sistema.");
					return respostaLogin;
				}
	
				if (rootNode.has("esMensagens")) {
					JsonNode esMensagensNode = rootNode.get("esMensagens");
	
					if (esMensagensNode.has("mensagens")) {
						JsonNode mensagensNode = esMensagensNode.get("mensagens");
	
						for (JsonNode mensagemNode : mensagensNode) {
							if (mensagemNode.has("tipo") && mensagemNode.get("tipo").asText().equals("ERRO")) {
								String mensagemErro = mensagemNode.get("mensagem").asText();
								respostaLogin.getEsMensagens().adicionarNovoErro(mensagemErro);
							}
						}
					}
				}
				
				// The login token is always replaced by the selection's token, so the caller gets
				// null when the selection reply has no usable "tokenJwt", even though login
				// succeeded.
				respostaLogin.setTokenJwt(rootNode.hasNonNull("tokenJwt") ? rootNode.get("tokenJwt").asText() : null);
		}
		return respostaLogin;
	}

	/**
	 * Passes the lookup straight to ContaControlador and returns its URL unchanged.
	 */
	public String obterUrlInstanciaEProcessosCliente (UUID idCliente) {
		String url = new ContaControlador().obterUrlInstanciaEProcessosCliente(idCliente);
		return url;
	}
	
	/**
	 * Computes a modulo-11 check digit: the weighted digit sum is reduced mod 11, remainder 0
	 * gives "1", remainder 1 gives "0", and any other remainder r gives 11 - r. For example, "7"
	 * gives 7*2 = 14, 14 mod 11 = 3, so the digit is "8". A null or blank code gives "".
	 */
	private String getDigit(String code) {
		if (code == null || code.isBlank())
			return "";

		int resto = calcularDividendo(code,2,7) % 11;
		if (resto == 0)
			return "1";

		if (resto == 1)
			return "0";

		return Integer.toString(11 - resto);
	}

	/**
	 * Walks the digits from right to left, multiplying each by a weight that starts at lowerValue,
	 * rises by one, and returns to lowerValue after passing higherValue. With 2 and 7, eight
	 * digits get the weights 2,3,4,5,6,7,2,3. Any character that is not a digit makes parseInt
	 * throw NumberFormatException.
	 */
	private Integer calcularDividendo(String code, int lowerValue, int higherValue) {
		int dividendo = 0;
		int multiplicador = lowerValue;

		for (int i = code.length(); i > 0; i--) {

			dividendo += Integer.parseInt(Character.toString(code.charAt(i - 1))) * multiplicador;

			if (++multiplicador > higherValue) {
				multiplicador = lowerValue;
			}
		}
		return dividendo;
	}
}
