/*
 * Opens a session on an external planning backend for a client, and closes one by its token id;
 * the backend URLs and the client identifiers come from the local database. gerar loads those
 * parameters, skips the work when the form's token still maps to a live session, then logs in and
 * refreshes the JWT three times (municipality, entity, exercise). It then saves the session
 * remotely and checks module access and the documents-folder parameter. Every successful request
 * passes its response through setAutorizacao, which fills the static autorizacaoVO that later
 * requests send as headers. Both public entry points are synchronized and reset that shared state
 * before and after each run.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.cliente.ClienteController;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.http.HttpMethods;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.http.HttpRequestAPI;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.modulo.ModuloFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.modulo.ModuloVO;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.modulo.SistemaIds;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.parametro.ParametroFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.parametro.ParametroVO;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.AutorizacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.EntidadeFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.EntidadeVO;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.ExercicioFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.ExercicioVO;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.SessaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.SessaoWebPlanoFormulario;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class SessaoWebPlano {

    /**
     * Shared authorization tokens for the run in progress; null means requests go out without
     * Authorization headers, and it is cleared at the start and end of gerar and encerrar.
     */
    private static AutorizacaoVO autorizacaoVO = null;
    /**
     * Endpoint paths appended to the backend URL loaded from the parameter table.
     */
    private static final String AUTH_LOGIN = "/auth/login";
    private static final String AUTH_TOKEN = "/auth/token";
    private static final String AUTH_ENTIDADE = "/auth/entidade";
    private static final String AUTH_EXERCICIO = "/auth/exercicio";
    private static final String AUTH_SESSAO = "/auth/sessao";
    private static final String PARAMETRO = "/parametro_config_valor/filtro";
    private static final String MODULO = "/auth/modulo";

    /**
     * Returns the frontend link at index 0 and the backend URL at index 1, as read by
     * carregarParamentrosParaIntegracao; null when the parameter is absent or the lookup fails.
     */
    private static String[] getLinkFrontendUrlBackend() {
        String[] urls = null;
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
            urls = new ParametroDAO(conexao).linkFrontendUrlBackendIntegracaoWebPlano();
            if (urls == null) {
                return null;
            }
        } catch (Exception erro) {
            // The exception is only printed, so a failure before assignment returns null and
            // callers treat it as "integration not configured".
            erro.printStackTrace();
        }
        return urls;
    }

    /**
     * Maps the form's client UUID string to its numeric id; a null id returns null, which the
     * caller reports as an error.
     */
    private static Integer getIdClienteNoSca(SessaoWebPlanoFormulario formulario) {

        if (formulario.getIdCliente() == null) {
            return null;
        }

        // UUID.fromString throws IllegalArgumentException for a malformed string, which reaches
        // the catch in gerar or encerrar.
        Integer idNoSca = new ClienteController().buscarIdClienteNoScaScp(UUID.fromString(formulario.getIdCliente()));

        return idNoSca;
    }

    /**
     * Returns null when the lookup fails, since the exception is printed and swallowed.
     */
    private static String getMunicipioUuid(Integer idNoSca) {
        String municipioUUID = null;
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
            municipioUUID = new ParametroDAO(conexao).buscarMunicipioUuidPorIdNoSca(idNoSca);
        } catch (Exception erro) {
            erro.printStackTrace();
        }
        return municipioUUID;
    }

    /**
     * Unlike the neighbouring lookups there is no catch here, so any exception propagates to the
     * public caller's handler.
     */
    private static String getClienteUuid(Integer idNoSca) {
        String clienteUUID = null;
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
            clienteUUID = new ParametroDAO(conexao).buscarClienteUuidPorIdNoSca(idNoSca);
        }
        return clienteUUID;
    }

    /**
     * Map.of gives an immutable map, so callers copy it into a HashMap before adding headers.
     */
    private static Map<String, String> getParametrosFixos() {
        return Map.of(
                "Accept", "application/json, text/plain, */*",
                "Accept-Language", "pt-PT,pt;q=0.9,en-US;q=0.8,en;q=0.7",
                "Content-Type", "application/json",
                "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/142.0.0.0 Safari/537.36");

    }

    /**
     * Builds the session from the login response, reading tokenUuid, uuid, nome, cpf and email
     * under the dados key; entity and exercise fields are filled later.
     */
    private static SessaoVO inicializarSessaoVOSemEntidadeExercicio(String sessaoFormulario) {
        

        String tokenUuid = JSONUtil.getValorPorChave(sessaoFormulario, "dados.tokenUuid");
        String uuid = JSONUtil.getValorPorChave(sessaoFormulario, "dados.uuid");
        String nome = JSONUtil.getValorPorChave(sessaoFormulario, "dados.nome");
        String cpf = JSONUtil.getValorPorChave(sessaoFormulario, "dados.cpf");
        String email = JSONUtil.getValorPorChave(sessaoFormulario, "dados.email");

        SessaoVO sessaoVO = new SessaoVO();

        sessaoVO.setTokenUuid(tokenUuid);
        sessaoVO.setUuid(uuid);
        sessaoVO.setNome(nome);
        sessaoVO.setCpf(cpf);
        sessaoVO.setEmail(email);

        return sessaoVO;
    }

    /**
     * Picks the first entity in the response whose clienteUuid equals the client UUID from the
     * local database.
     */
    private static EntidadeVO inicializarEntidadeFormulario(String retorno, String clienteUuid) {

        EntidadeFormulario entidadeFormulario = JSONUtil.getObjeto(retorno, EntidadeFormulario.class);
        Optional<EntidadeVO> entidadeVO = entidadeFormulario.getData().stream()
                .filter(e -> e.getClienteUuid().equals(clienteUuid))
                .findFirst();
        // Optional.get throws NoSuchElementException when no entity matches, aborting gerar with
        // that error message.
        return entidadeVO.get();
    }

    /**
     * Chooses the exercise with the highest year, e.g. years 2023, 2024 and 2025 yield the 2025
     * entry; an empty list makes get throw NoSuchElementException.
     */
    private static ExercicioVO inicializarExercicioFormulario(String retorno) {

        ExercicioFormulario exercicioFormulario = JSONUtil.getObjeto(retorno, ExercicioFormulario.class);
        Optional<ExercicioVO> exerciciosVO = exercicioFormulario.getData().stream()
                .max(Comparator.comparingInt(o -> o.getExercicio()));
        ExercicioVO exercicioVO = exerciciosVO.get();
        exercicioVO.setNomeValor();
        return exercicioVO;
    }

    /**
     * Copies the chosen entity, exercise and municipality into the session, plus both current
     * tokens, so the saved session carries the state after the last JWT update.
     */
    private static void setEntidadeExercicioNaSessao(SessaoVO sessaoVO, String municipioUuid, EntidadeVO entidadeVO, ExercicioVO exercicioVO) {
        
        sessaoVO.setEntidadeUuid(entidadeVO.getUuid());
        sessaoVO.setMunicipioClienteUuid(municipioUuid);
        sessaoVO.setExercicioUuid(exercicioVO.getUuid());
        sessaoVO.setExercicio(exercicioVO.getExercicio());
        sessaoVO.setClienteUuid(entidadeVO.getClienteUuid());
        sessaoVO.setEntidade(entidadeVO);
        sessaoVO.setExercise(exercicioVO);
        // Requires autorizacaoVO to be set, which holds here because the login in gerar succeeded
        // before this call.
        sessaoVO.setToken(autorizacaoVO.getAuthorization());
        sessaoVO.setTokenJwt(autorizacaoVO.getAuthorizationJwt());

    }

    /**
     * Updates the shared tokens from a successful response body; a null body changes nothing.
     */
    private static void setAutorizacao(HttpRequestAPI.HttpResult retorno) {

        if (retorno.body == null) {

            return;
        }
        // Only the first response of a run creates the object from dados.token; later responses
        // never replace the main token.
        if (autorizacaoVO == null) {

            autorizacaoVO = new AutorizacaoVO(JSONUtil.getValorPorChave(retorno.body, "dados.token"));
        }

        // A body with dados.tokenJwt sets the JWT and stops here.
        if (JSONUtil.getValorPorChave(retorno.body, "dados.tokenJwt") != null) {

            autorizacaoVO.setAuthorizationJwt(JSONUtil.getValorPorChave(retorno.body, "dados.tokenJwt"));
            return;

        }

        // Otherwise, when dados has no idToken field, the whole dados value is taken as the new
        // JWT; bodies carrying idToken leave the JWT unchanged.
        if (JSONUtil.getValorPorChave(retorno.body, "dados.idToken") == null && JSONUtil.getValorPorChave(retorno.body, "dados") != null) {

            autorizacaoVO.setAuthorizationJwt(JSONUtil.getValorPorChave(retorno.body, "dados"));
        }

    }

    /**
     * Adds both authorization headers to the given map in place, so the map must be mutable;
     * before any token exists the map is returned unchanged.
     */
    private static Map<String, String> getCabecalhosComAutorizacao(Map<String, String> cabecalhos) {

        if (autorizacaoVO == null) {
            return cabecalhos;
        }
        cabecalhos.put("Authorization", autorizacaoVO.getAuthorization());
        cabecalhos.put("authorization-jwt", autorizacaoVO.getAuthorizationJwt());

        return cabecalhos;
    }

    /**
     * Fills the form with URLs, the numeric client id, the municipality UUID and the client UUID,
     * stopping at the first missing value and recording an error message for the id and UUID
     * lookups.
     */
    private static SessaoWebPlanoFormulario carregarParamentrosParaIntegracao(SessaoWebPlanoFormulario formulario) {

        String[] linkUrl = getLinkFrontendUrlBackend();

        if (linkUrl == null) {
            formulario.setUrlWebPlanoBackend(null);
            return formulario;
        }

        // The stored parameter is expected to hold two entries; an array shorter than that would
        // throw ArrayIndexOutOfBoundsException.
        formulario.setLinkWebPlanoFrontend(linkUrl[0]);
        formulario.setUrlWebPlanoBackend(linkUrl[1]);

        formulario.setIdNoSca(getIdClienteNoSca(formulario));

        // Zero is treated the same as null, as an id that was not found.
        if (formulario.getIdNoSca() == null || formulario.getIdNoSca() == 0) {
            formulario.getEsMensagens().adicionarNovoErro("Erro ao recuperar idNoSca");
            return formulario;
        }
        
        formulario.setMunicipioUuid(getMunicipioUuid(formulario.getIdNoSca()));

        if (formulario.getMunicipioUuid() == null) {
            formulario.getEsMensagens().adicionarNovoErro("Erro ao recuperar MunicipioUuid");
            return formulario;
        }
        
        formulario.setClienteUuid(getClienteUuid(formulario.getIdNoSca()));
        
        if (formulario.getClienteUuid() == null) {
            formulario.getEsMensagens().adicionarNovoErro("Erro ao recuperar ClienteUuid");
            return formulario;
        }
        

        return formulario;
    }

    /**
     * Sends one request with fixed, extra and authorization headers, updates tokens from the reply
     * and returns its body; any failure becomes an IllegalStateException naming the URL.
     */
    private static final String executarRequisicao(String url, HttpMethods metodo, Map<String, String> cabecalhoAdicional, Map<String, String> paramentrosUrl, String json) {

        HttpRequestAPI.HttpResult retorno = null;

        // Copied into a HashMap because the fixed map is immutable and headers are added to it
        // below.
        Map<String, String> cabecalho = new HashMap(getParametrosFixos());

        if (cabecalhoAdicional != null) {
            cabecalho.putAll(cabecalhoAdicional);
        }

        // Authorization headers are added last, so they override any header of the same name
        // passed in cabecalhoAdicional.
        retorno = HttpRequestAPI.sendRequest(url, metodo, paramentrosUrl, getCabecalhosComAutorizacao(cabecalho), json);
        // Status codes up to 204 with no transport error count as success, e.g. 200 or 201 pass
        // while 400 throws below.
        if (retorno.statusCode <= 204 && retorno != null && retorno.error == null) {

            setAutorizacao(retorno);
            return retorno.body;

        }

        throw new IllegalStateException("Erro na requisição: " + url);

    }

    /**
     * Posts the form key to the login endpoint and returns the raw response body, whose dados
     * section seeds the session and the main token.
     */
    private static final String criarIdToken(SessaoWebPlanoFormulario formulario) {

        return executarRequisicao(
                formulario.getUrlWebPlanoBackend() + AUTH_LOGIN,
                HttpMethods.POST,
                null,
                null,
                JSONUtil.gerarJson(Map.of("key", formulario.getKey()))
        );
    }

    /**
     * The response is ignored here, but executarRequisicao passes it to setAutorizacao, which is
     * how the JWT gets refreshed after each step.
     */
    private static final void atualizarTokenJwt(SessaoWebPlanoFormulario formulario, Map<String, Object> mapJson) {

        executarRequisicao(
                formulario.getUrlWebPlanoBackend() + AUTH_TOKEN,
                HttpMethods.PUT,
                null,
                null,
                JSONUtil.gerarJson(mapJson)
        );

    }

    /**
     * Stores the session JSON on the backend using the current tokens.
     */
    private static final void salvarSessao(SessaoWebPlanoFormulario formulario, String json) {

        executarRequisicao(
                formulario.getUrlWebPlanoBackend() + AUTH_SESSAO,
                HttpMethods.POST,
                null,
                null,
                json
        );

    }

    /**
     * Differs from executarRequisicao by not checking status, not updating tokens and returning
     * whatever body came back, possibly null.
     */
    private static final String executarRequisicaoSemLancarErro(SessaoWebPlanoFormulario formulario, String url, HttpMethods metodo, String json) {
        HttpRequestAPI.HttpResult retorno = null;

        Map<String, String> cabecalho = new HashMap(getParametrosFixos());

        retorno = HttpRequestAPI.sendRequest(url, metodo, null, getCabecalhosComAutorizacao(cabecalho), json);

        return retorno.body;

    }

    /**
     * Returns the idToken the backend reports for the form's token, or null when the form has no
     * token; a non-null result means the session is still live.
     */
    private static final String sessaoEstaAtiva(SessaoWebPlanoFormulario formulario) {

        if (formulario.getIdToken() == null) {
            return null;
        }

        String retorno = executarRequisicaoSemLancarErro(formulario,
                formulario.getUrlWebPlanoBackend() + AUTH_SESSAO + "/" + formulario.getIdToken(),
                HttpMethods.GET,
                null);

        // A missing or failed lookup leaves dados.idToken absent, so the session is treated as
        // inactive and a new one is created.
        return JSONUtil.getValorPorChave(retorno, "dados.idToken");

    }

    /**
     * Creates a session and returns the same form, with idToken and idPastaIntegrada set on
     * success or an error message recorded on failure.
     */
    public static final synchronized SessaoWebPlanoFormulario gerar(SessaoWebPlanoFormulario formulario) {

        // Discards tokens from any earlier run so the login request goes out without authorization
        // headers.
        autorizacaoVO = null;
        try {

            // Returns early when parameters are missing, the backend URL is unset, or the form
            // already refers to a live session.
            if (carregarParamentrosParaIntegracao(formulario).getEsMensagens().contemErro()
                    || carregarParamentrosParaIntegracao(formulario).getUrlWebPlanoBackend() == null
                    || sessaoEstaAtiva(formulario) != null) {
                return formulario;
            }
            
            
            // The login must come first: its reply creates autorizacaoVO, which every later
            // request in this method relies on.
            SessaoVO sessaoVO = inicializarSessaoVOSemEntidadeExercicio(criarIdToken(formulario));
            
            atualizarTokenJwt(formulario,
                    Map.of( // 1) atualiza tokentJwt com municipio 
                            "tokenUuid", sessaoVO.getTokenUuid(),
                            "municipioUuid", formulario.getMunicipioUuid())
            );

            // The entity list is read with the JWT that already carries the municipality, then
            // filtered by the locally stored client UUID.
            EntidadeVO entidadeVO = inicializarEntidadeFormulario(
                    executarRequisicao(
                            formulario.getUrlWebPlanoBackend() + AUTH_ENTIDADE,
                            HttpMethods.GET,
                            null,
                            null,
                            null
                    ),
                    formulario.getClienteUuid()
            );

            
            atualizarTokenJwt(formulario,
                    Map.of( // 2) atualiza tokentJwt com cliente uuid e entidade uuid e nome
                            "tokenUuid", sessaoVO.getTokenUuid(),
                            "entidadeUuid", entidadeVO.getUuid(),
                            "entidadeNome", entidadeVO.getNome(),
                            "clienteUuid", entidadeVO.getClienteUuid())
            );

            // The exercise list is fetched after the entity update, and the latest year is
            // selected.
            ExercicioVO exercicioVO = inicializarExercicioFormulario(
                    executarRequisicao(
                            formulario.getUrlWebPlanoBackend() + AUTH_EXERCICIO,
                            HttpMethods.GET,
                            null,
                            null,
                            null
                    )
            );

            atualizarTokenJwt(formulario,
                    Map.of( // 3) atualiza tokentJwt com exercicio uuid e ano
                            "tokenUuid", sessaoVO.getTokenUuid(),
                            "exercicioUuid", exercicioVO.getUuid(),
                            "exercicioAno", exercicioVO.getExercicio())
            );
            
            // Done after the third JWT update so the saved session holds the final JWT.
            setEntidadeExercicioNaSessao(sessaoVO, formulario.getMunicipioUuid(), entidadeVO, exercicioVO); 
                
            // The session is saved before the access checks, so it exists remotely even when the
            // user lacks the required modules.
            salvarSessao(formulario,
                    JSONUtil.gerarJson(sessaoVO));
            
            // Asks for the user's modules with take=0 and the session token in x-token-id.
            Boolean usuarioTemAcesso = usuarioTemAcessoAoModuloExecucaoOrcamentaria(
                    executarRequisicao(
                            formulario.getUrlWebPlanoBackend() + MODULO,
                            HttpMethods.GET,
                            Map.of("x-token-id", sessaoVO.getTokenUuid()),
                            Map.of("take", "0"),
                            null));
            // Without both required modules the form is returned without idToken or folder id.
            if (!usuarioTemAcesso) {
                return formulario;
            }
            // Reads integration parameters scoped by entity, exercise and municipality headers,
            // filtered to type E-Processos.
            String idPastaIntegrada
                    = inicializarParametroFormulario(
                            executarRequisicao(
                                    formulario.getUrlWebPlanoBackend() + PARAMETRO,
                                    HttpMethods.GET,
                                    Map.of("x-entity-uuid", entidadeVO.getUuid(),
                                            "x-exercise-uuid", exercicioVO.getUuid(),
                                            "x-county-client-uuid", formulario.getMunicipioUuid()
                                    ),
                                    Map.of("take", "0", "tipo", "E-Processos"),
                                    null
                            )
                    );

            // The token is kept on the form only when the folder parameter was found, so a later
            // call without it will log in again.
            if (idPastaIntegrada != null) {
                formulario.setIdToken(sessaoVO.getTokenUuid());
            }
            formulario.setIdPastaIntegrada(idPastaIntegrada);

            return formulario;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including NoSuchElementException from the selection helpers, is
            // reported through the form's messages instead of being thrown.
            formulario.getEsMensagens().adicionarNovoErro(e.toString());
            return formulario;
        } finally {
            // Clears the shared tokens even on early returns and exceptions, so no run reuses
            // another's authorization.
            autorizacaoVO = null;
        }
    }

    /**
     * Ends the remote session: reads it by id to recover its tokens, then deletes it with those
     * tokens as headers.
     */
    private static final void encerrarSessao(SessaoWebPlanoFormulario formulario) {

        String retorno = executarRequisicao(
                formulario.getUrlWebPlanoBackend() + AUTH_SESSAO + "/" + formulario.getIdToken(),
                HttpMethods.GET,
                null,
                null,
                null
        );

        // Replaces the tokens with those stored in the session, which the DELETE below needs for
        // authorization.
        autorizacaoVO = new AutorizacaoVO(JSONUtil.getValorPorChave(retorno, "dados.token"));
        autorizacaoVO.setAuthorizationJwt(JSONUtil.getValorPorChave(retorno, "dados.tokenJwt"));

        executarRequisicao(
                formulario.getUrlWebPlanoBackend() + AUTH_SESSAO + "/" + formulario.getIdToken(),
                HttpMethods.DELETE,
                null,
                null,
                null
        );

    }

    /**
     * Closes the session referenced by the form and returns the messages for that call; an empty
     * result means success or nothing to close.
     */
    public static final synchronized EsMensagens encerrar(SessaoWebPlanoFormulario formulario) {
        EsMensagens mensagem = new EsMensagens();
        autorizacaoVO = null;
        try {
            // A null form, a null token or the literal text "null" means there is no session,
            // which counts as success.
            if (formulario == null || formulario.getIdToken() == null || formulario.getIdToken().equals("null")) {
                return mensagem;
            }
            // Parameter lookup errors are returned from the form's own messages, not from the new
            // message object.
            if (carregarParamentrosParaIntegracao(formulario).getEsMensagens().contemErro()) {
                return formulario.getEsMensagens();
            }

            if (mensagem.contemErro()) {
                return mensagem;
            }
            
            encerrarSessao(formulario);

            return mensagem;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures of the GET or DELETE come back as a single message prefixed with "Erro: ".
            mensagem.adicionarNovoErro("Erro: ".concat(e.toString()));
            return mensagem;
        } finally {
            autorizacaoVO = null;
        }
    }

    /**
     * Returns the value of the first parameter whose configuration name, upper-cased, is "PASTA
     * DOCUMENTOS", so "Pasta Documentos" also matches; null when none does.
     */
    private static String inicializarParametroFormulario(String retorno) {

        ParametroFormulario parametroFormulario = JSONUtil.getObjeto(retorno, ParametroFormulario.class);
        String idPasta = parametroFormulario.getData().stream()
                .filter(p -> "PASTA DOCUMENTOS".equals(p.getParametroConfig().getNome().toUpperCase()))
                .map(ParametroVO::getValor)
                .findFirst()
                .orElse(null);
        return idPasta;
    }

    /**
     * Collects the system ids of all modules returned and grants access only when both the central
     * and budget-execution system ids are present, e.g. a user with just the central system gets
     * false.
     */
    private static boolean usuarioTemAcessoAoModuloExecucaoOrcamentaria(String retorno) {
        ModuloFormulario moduloFormulario = JSONUtil.getObjeto(retorno, ModuloFormulario.class);
        Set<String> idModulos = moduloFormulario.getData().stream()
                .map(ModuloVO::getSistema)
                .collect(Collectors.toSet());

        return idModulos.contains(SistemaIds.CENTRAL.getIdSistemaString())
                && idModulos.contains(SistemaIds.EXECUCAO_ORCAMENTARIA.getIdSistemaString());
    }
}
