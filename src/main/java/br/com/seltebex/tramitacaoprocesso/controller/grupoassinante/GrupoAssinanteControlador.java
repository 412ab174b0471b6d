/*
 * Manages signer groups within the client scope that the session resolves for the GRUPO_ASSINANTE
 * table. It lists groups with their members, and it creates, updates and deletes groups. Each call
 * opens its own Conexao from the session held in the single field. Create and update run validar
 * and write the group and its member links inside one transaction. Update and delete first confirm
 * that the group belongs to the resolved client, then call verificarPermissaoAlteracao. Failures
 * caught inside the connection blocks come back as EsMensagens entries rather than exceptions.
 */
package br.com.seltebex.tramitacaoprocesso.controller.grupoassinante;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinanteDAO;
import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinanteModel;
import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinantePessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GrupoAssinanteControlador {

    /**
     * Session of the current user. It supplies the user id, the CPF and the connection context to
     * every method.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public GrupoAssinanteControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    public GrupoAssinanteListagem listarGrupos() {

        // Client id that scopes the group table for this session. Only groups under it are listed.
        UUID idClienteGrupoAssinante = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.GRUPO_ASSINANTE);

        GrupoAssinanteListagem formularioListagem = new GrupoAssinanteListagem();
        EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            GrupoAssinanteDAO grupoAssinanteDAO = new GrupoAssinanteDAO(conexao);
            List<GrupoAssinanteModel> grupoAssinanteList = grupoAssinanteDAO.listarGrupoAssinante(idClienteGrupoAssinante);

            // An empty result returns a warning only, and totalCount is left unset.
            if (grupoAssinanteList.isEmpty()) {
                esMensagens.adicionarNovoAviso("Nenhum registro encontrado");
                formularioListagem.setEsMensagens(esMensagens);
                return formularioListagem;
            }

            grupoAssinanteList.stream().forEach(ga -> {

                GrupoAssinanteVO grupoAssinante = new GrupoAssinanteVO(ga);
                List<GrupoAssinantePessoaVO> assinantes = new ArrayList<>();
                // Members are loaded per group, with one query per group on the outer connection.
                List<GrupoAssinantePessoaModel> grupoAssinantes = grupoAssinanteDAO.listarGrupoAssinantePessoaPorIdGrupoAssinante(ga.getIdGrupoAssinante());
                grupoAssinantes.stream().forEach(a -> {

                    GrupoAssinantePessoaVO assinante = new GrupoAssinantePessoaVO(a);

                    // A separate connection, opened with Boolean.TRUE, serves the person lookup by
                    // code. One is opened and closed for each member. When no person is found, the
                    // name stays null.
                    try (Conexao conexao2 = new Conexao(sessaoJwt, Boolean.TRUE);) {
                        PessoaDAO pessoaDao = new PessoaDAO(conexao2);
                        PessoaScpModel pessoaScpModel = pessoaDao.buscarPessoaScpPorCodPessoa(assinante.getCodigo());
                        if (pessoaScpModel != null) {
                            assinante.setNome(pessoaScpModel.getNome());
                        }
                    }

                    assinantes.add(assinante);

                });
                grupoAssinante.setAssinantes(assinantes);
                formularioListagem.getData().add(grupoAssinante);
            });

            // totalCount counts groups, not members: 3 groups holding 5 members in all gives 3.
            formularioListagem.setTotalCount(grupoAssinanteList.size());

        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Erro inesperado");
            formularioListagem.setEsMensagens(esMensagens);
        }

        return formularioListagem;
    }

    public EsMensagens cadastrar(GrupoAssinanteVO grupoAssinanteVO) {
        EsMensagens esMensagens = new EsMensagens();

        UUID idClienteGrupoAssinante = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.GRUPO_ASSINANTE);

        GrupoAssinanteModel grupoAssinante = new GrupoAssinanteModel();

        try (var conexao = new Conexao(sessaoJwt)) {
            // Validation runs before the transaction begins, so an invalid request writes nothing.
            esMensagens.adicionar(validar(grupoAssinanteVO));
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            GrupoAssinanteDAO grupoAssinanteDAO = new GrupoAssinanteDAO(conexao);

            conexao.beginTransaction();
            try {
                // The next code is the client's highest code plus one: a last code of 7 gives 8.
                // It is read inside the same transaction as the insert.
                Integer codigo = grupoAssinanteDAO.buscarUltimoCodigoPorIdCliente(idClienteGrupoAssinante).intValue() + 1;
                grupoAssinante.setCodigo(codigo);
                grupoAssinante.setIdCliente(idClienteGrupoAssinante);
                grupoAssinante.setNome(grupoAssinanteVO.getNome());

                // The instance returned by gravar is kept so that the member links reference the
                // persisted group.
                grupoAssinante = grupoAssinanteDAO.gravar(grupoAssinante);

                // Each member link carries a PessoaModel with only its id set.
                for (GrupoAssinantePessoaVO a : grupoAssinanteVO.getAssinantes()) {
                    GrupoAssinantePessoaModel grupoAssinantePessoa = new GrupoAssinantePessoaModel();
                    grupoAssinantePessoa.setGrupoAssinante(grupoAssinante);
                    PessoaModel pessoa = new PessoaModel();
                    pessoa.setIdPessoa(a.getIdPessoa());
                    grupoAssinantePessoa.setPessoa(pessoa);
                    grupoAssinantePessoa = grupoAssinanteDAO.gravar(grupoAssinantePessoa);
                }

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }

        return esMensagens;
    }

    public EsMensagens atualizar(UUID idGrupoAssinante, GrupoAssinanteVO grupoRequest, HttpServletRequest request) {
        EsMensagens esMensagens = new EsMensagens();

        UUID idClienteGrupoAssinante = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.GRUPO_ASSINANTE);

        try (var conexao = new Conexao(sessaoJwt);) {
            GrupoAssinanteDAO grupoAssinanteDAO = new GrupoAssinanteDAO(conexao);
            conexao.beginTransaction();
            try {
                // The transaction is begun before this lookup, so the lookup, the permission check
                // and all writes share it.
                GrupoAssinanteModel grupoAssinante = grupoAssinanteDAO.buscarGrupoPorId(idGrupoAssinante);

                // This error returns at once, before the permission check and any write.
                if (grupoAssinante == null || !grupoAssinante.getIdCliente().equals(idClienteGrupoAssinante)) {
                    esMensagens.adicionarNovoErro("Grupo assinante não encontrado.");
                    return esMensagens;
                }

                // true selects the update wording of the permission error.
                Boolean ehAtualizacao = true;
                EsMensagens permissoes = verificarPermissaoAlteracao(grupoAssinante, request, ehAtualizacao);
                if (permissoes.contemErro()) {
                    // Only the permission messages are returned.
                    return permissoes;
                }

                // Validation comes after the permission check. A user without permission gets the
                // permission error even for an invalid request.
                esMensagens.adicionar(validar(grupoRequest));
                if (!esMensagens.contemErro()) {
                    grupoAssinante.setNome(grupoRequest.getNome());

                    grupoAssinante = grupoAssinanteDAO.gravar(grupoAssinante);

                    // Membership is replaced, not merged. Every existing link of the group is
                    // deleted and the request's list is inserted anew, so a member left out of the
                    // request is removed.
                    List<GrupoAssinantePessoaModel> grupoAssinantePessoaList = grupoAssinanteDAO.listarGrupoAssinantePessoaPorIdGrupoAssinante(idGrupoAssinante);
                    grupoAssinantePessoaList.stream().forEach(
                            gap -> grupoAssinanteDAO.excluir(gap)
                    );

                    for (GrupoAssinantePessoaVO a : grupoRequest.getAssinantes()) {
                        GrupoAssinantePessoaModel grupoAssinantePessoa = new GrupoAssinantePessoaModel();
                        grupoAssinantePessoa.setGrupoAssinante(grupoAssinante);
                        PessoaModel pessoa = new PessoaModel();
                        pessoa.setIdPessoa(a.getIdPessoa());
                        grupoAssinantePessoa.setPessoa(pessoa);
                        grupoAssinantePessoa = grupoAssinanteDAO.gravar(grupoAssinantePessoa);
                    }

                    // The success message is the insertion one, for updates as well.
                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoInsercao();
                }
            } catch (Exception e) {
                e.printStackTrace();
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro("Erro inesperado");
            }
        }
        return esMensagens;
    }

    public EsMensagens excluirGrupo(UUID idGrupoAssinante, HttpServletRequest request) {

        UUID idClienteGrupoAssinante = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.GRUPO_ASSINANTE);

        EsMensagens esMensagens = new EsMensagens();

        try (var conexao = new Conexao(sessaoJwt)) {
            GrupoAssinanteDAO grupoAssinanteDAO = new GrupoAssinanteDAO(conexao);
            // Lookup and permission check run outside the transaction. Only clearing the document
            // references and the delete happen inside it.
            GrupoAssinanteModel grupoAssinante = grupoAssinanteDAO.buscarGrupoPorId(idGrupoAssinante);

            if (grupoAssinante == null || !grupoAssinante.getIdCliente().equals(idClienteGrupoAssinante)) {
                esMensagens.adicionarNovoErro("Grupo assinante não encontrado.");
                return esMensagens;
            }

            // false selects the delete wording of the permission error.
            Boolean ehAtualizacao = false;
            EsMensagens permissoes = verificarPermissaoAlteracao(grupoAssinante, request, ehAtualizacao);
            if (permissoes.contemErro()) {
                return permissoes;
            }

            try {
                conexao.beginTransaction();

                // Document signatures that point at this group have their group reference cleared
                // before the group is deleted, in the same transaction.
                for (DocumentoAssinaturaModel assinatura : grupoAssinante.getDocumentosAssinatura()) {
                    assinatura.setGrupoAssinante(null);
                }
                grupoAssinanteDAO.excluir(grupoAssinante);

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoExclusao();
            } catch (Exception e) {
                // Here the exception itself is passed to the messages, and no stack trace is
                // printed.
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }

        return esMensagens;
    }

    /**
     * Collects every failed rule rather than stopping at the first. A VO with a blank name and no
     * members yields two errors. The VO itself must not be null.
     */
    public EsMensagens validar(GrupoAssinanteVO grupoAssinante) {
        EsMensagens esMensagens = new EsMensagens();

        if (grupoAssinante.getNome() == null || grupoAssinante.getNome().isBlank()) {
            esMensagens.adicionarNovoErro("Nome do documento é obrigatório.");
        }

        if (grupoAssinante.getAssinantes() == null || grupoAssinante.getAssinantes().isEmpty()) {
            esMensagens.adicionarNovoErro("Nenhuma pessoa vinculada.");
        }

        return esMensagens;
    }

    /**
     * Change is allowed when the user is the group's creator, is a person found by the session CPF
     * with supervisor flag S, or has the ADMINISTRADOR or ADMINISTRADOR_SELTEBEX authority level.
     * Any one of these suffices. An empty message set means allowed.
     */
    public EsMensagens verificarPermissaoAlteracao(GrupoAssinanteModel grupoAssinante, HttpServletRequest request, Boolean ehAtualizacao) {

        EsMensagens esMensagens = new EsMensagens();

        UUID usuarioLogado = sessaoJwt.getIdUsuario();
        UUID usuarioCriador = grupoAssinante.getIdUsuarioCriador();
        // The session user id must be non-null. A group with no creator id simply makes ehCriador
        // false.
        boolean ehCriador = usuarioLogado.equals(usuarioCriador);

        PessoaVO pessoaVo = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
        // A person not found by CPF counts as not a supervisor.
        boolean supervisor = pessoaVo != null && SimNao.S.equals(pessoaVo.getSupervisor());

        NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
        boolean administrador = NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuario) || NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario);

        if (!ehCriador && !supervisor && !administrador) {
            String mensagem = ehAtualizacao
                    ? "Você não tem permissão para alterar este grupo assinante."
                    : "Você não tem permissão para excluir este grupo assinante.";
            esMensagens.adicionarNovoErro(mensagem);
        }

        return esMensagens;
    }

}
