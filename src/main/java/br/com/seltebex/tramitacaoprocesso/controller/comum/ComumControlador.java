/*
 * Gathers shared lookups for the process-tracking screens: state and yes/no options from enums,
 * cities per state, the client id whose rows a shared table should use, and the SCP person record
 * of a user found through their CPF. Lookups that open their own Conexao do so in
 * try-with-resources, as the session user when a session is given and as the integration user
 * otherwise. Person lookups that take a Conexao run on it and leave it open. Lookups by user id
 * first get the CPF through ContaControlador and then query PessoaDAO by CPF.
 */
package br.com.seltebex.tramitacaoprocesso.controller.comum;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeDAO;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.CompartilhamentoTabelaDAO;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.CompartilhamentoTabelaModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.OpcaoParaSelect;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ComumControlador {
    Logger logger = LoggerFactory.getLogger(ComumControlador.class);

    public List<OpcaoParaSelect> listarEstados() {
        return EstadoBrasil.getOpcoes();
    }

    public List<OpcaoParaSelect> listarEstadosSemEnum() {
        return EstadoBrasil.getOpcoesSemNaoEnumarado();
    }

    public List<OpcaoParaSelect> listarCidadesPorEstado(TramitacaoProcessoSessaoJwt sessaoJwt,
            EstadoBrasil estado) {
        List<OpcaoParaSelect> cidades = new ArrayList<>();
        // Connects as the session's user, while the overload below connects as the integration
        // user for callers without a session.
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            cidades = new CidadeIbgeDAO(conexao).buscarCidadesPorEstadoENomeCidade(estado);
        }
        return cidades;
    }

    public List<OpcaoParaSelect> listarCidadesPorEstado(EstadoBrasil estado) {
        List<OpcaoParaSelect> cidades = new ArrayList<>();

        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            cidades = new CidadeIbgeDAO(conexao).buscarCidadesPorEstadoENomeCidade(estado);
        }
        return cidades;
    }

    public List<OpcaoParaSelect> listarSimNao() {
        return SimNao.getOpcoes();
    }

    /**
     * Retorna o ID do cliente principal.
     *
     * @param sessaoJwt Sessão ativa do usuário.
     * @param tabela    Tabela compartilhada a verificar.
     * @return idCliente principal.
     */
    public UUID idClienteTabelas(TramitacaoProcessoSessaoJwt sessaoJwt, TabelasCompartilhadas tabela) {

        // Falls back to the session's own client when no sharing record exists for this table.
        UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            CompartilhamentoTabelaModel compartilhamento = new CompartilhamentoTabelaDAO(conexao)
                    .buscarCompartilhamentoTabelaPorIdClienteUsuario(
                            sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO),
                            tabela.getDescricao());

            // A sharing record redirects the lookup to the client that owns the shared table's
            // rows.
            if (compartilhamento != null) {
                idCliente = compartilhamento.getIdClientePaiTabela();
            }
        }

        return idCliente;
    }

    /**
     * Retorna o ID do cliente principal baseado em um ID de cliente fornecido,
     * verificando compartilhamentos.
     *
     * @param idCliente ID do cliente a ser verificado.
     * @param tabela    Tabela compartilhada a verificar.
     * @return ID do cliente principal.
     */
    public UUID idClienteTabelas(UUID idCliente, TabelasCompartilhadas tabela) {

        // Applies the same rule as the session overload, run as the integration user, and returns
        // the given idCliente unchanged when nothing is shared.
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {

            CompartilhamentoTabelaModel compartilhamento = new CompartilhamentoTabelaDAO(conexao)
                    .buscarCompartilhamentoTabelaPorIdClienteUsuario(
                            idCliente,
                            tabela.getDescricao());

            if (compartilhamento != null) {
                idCliente = compartilhamento.getIdClientePaiTabela();
            }
        }

        return idCliente;
    }

    public PessoaScpModel getPessoaScpPorIdUsuario(UUID idUsuario, HttpServletRequest request, Conexao c) {
        // ContaControlador returns the user as JSON text, which is parsed here with Gson.
        String usuarioCriador = new ContaControlador().obterUsuario(idUsuario, request);
        JsonObject json = new Gson().fromJson(usuarioCriador, JsonObject.class);
        // Expects the reply shaped as {"usuario":{"cpf":...}}, and a missing usuario object or cpf
        // member makes this throw NullPointerException.
        String cpfUsuario = json.getAsJsonObject("usuario").get("cpf").getAsString();

        return getPessoaScpPorCpf(cpfUsuario, c);
    }

    // variante para quando não há request disponível
    public PessoaScpModel getPessoaScpPorIdUsuario(UUID idUsuario, Conexao c) {
        // The CPF comes from ContaControlador by user id alone.
        String cpfUsuario = new ContaControlador().obterCpfPorIdUsuario(idUsuario);
        return getPessoaScpPorCpf(cpfUsuario, c);
    }

    public PessoaScpModel getPessoaScpPorCpf(String cpfUsuario, Conexao c) {
        // Starts as an empty model, which is what callers get if the DAO call throws, while a null
        // returned by the DAO passes through as null.
        PessoaScpModel pessoaScp = new PessoaScpModel();

        try {
            pessoaScp = new PessoaDAO(c).buscarPessoaPorCpfCnpj(cpfUsuario);
        } catch (Exception e) {
            // Any exception is only printed and swallowed, so callers cannot tell a failed lookup
            // from an empty one.
            e.printStackTrace();
        }
        return pessoaScp;
    }

    /** The same lookup on a connection of its own to database 2, closed before returning. */
    public PessoaScpModel getPessoaScpPorCpf(String cpfUsuario, UsuarioLogado usuario) {
        // Try-with-resources closes the connection after the inner lookup has produced its result,
        // even though the return happens inside the block.
        try (Conexao conexao = new Conexao(usuario, true)) {
            return getPessoaScpPorCpf(cpfUsuario, conexao);
        }
    }

}
