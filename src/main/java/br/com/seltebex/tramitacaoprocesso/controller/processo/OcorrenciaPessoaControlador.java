/*
 * Finds or creates the PessoaModel for the author of a process occurrence through PessoaDAO.
 * buscarAutorOcorrencia picks which client id to use from the session type.
 * consultarAutorOcorrencia then runs, without a transaction, one of two lookups, depending on
 * whether the flow stays inside one entity. sincronizarCodPessoaScpExistenteNoEProcessos opens its
 * own Conexao from the injected usuarioConexao and returns the existing person or inserts a new
 * one. That same usuarioConexao also supplies the creator id for new records.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class OcorrenciaPessoaControlador implements UsuarioLogadoResolver {

    private static final Logger log = LoggerFactory.getLogger(OcorrenciaPessoaControlador.class);

    @Getter
    private final UsuarioLogado usuarioConexao;

    public PessoaModel buscarAutorOcorrencia(ConsultaOcorrenciaAutorRequest consultaAutor, Conexao conexao, UUID idCliente) {
        // A TramitacaoProcessoSessaoJwt session discards the caller's idCliente and passes null on
        // to getIdClienteTabela; any other session keeps the given id.
        return (usuarioConexao instanceof TramitacaoProcessoSessaoJwt)
                ? consultarAutorOcorrencia(consultaAutor, conexao, null)
                : consultarAutorOcorrencia(consultaAutor, conexao, idCliente);
    }

    private PessoaModel consultarAutorOcorrencia(ConsultaOcorrenciaAutorRequest consultaAutor, Conexao conexao, UUID idCliente) {
        PessoaModel pessoa = null;
        // In the single-entity case the author is matched by client id plus author code. Otherwise
        // it is matched by author code plus tramitação local, so the same code can resolve to
        // different people per local.
        if (permiteTramitacaoApenasUmaEntidade(consultaAutor)) {
            pessoa = ExecutorTransacaoBanco.buscarSemTransacao(conexao,
                    () -> new PessoaDAO(conexao)
                            .buscarPessoaPorIdClienteECodPessoa(getIdClienteTabela(idCliente, TabelasCompartilhadas.PESSOA), consultaAutor.codigoAutor()));
        } else {
            pessoa = ExecutorTransacaoBanco.buscarSemTransacao(conexao,
                    () -> new PessoaDAO(conexao)
                            .buscarPessoaPorCodigoEIdLocalTramitacao(consultaAutor.codigoAutor(), consultaAutor.idLocalTramitacao()));
        }
        return pessoa;
    }

    public PessoaModel sincronizarCodPessoaScpExistenteNoEProcessos(Integer codPessoa, UUID idCliente) {
        // try-with-resources closes the connection on every path. The transaction is begun before
        // the lookup, so the search and the possible insert share it.
        try (var conexao = new Conexao(usuarioConexao)) {
            conexao.beginTransaction();
            var pessoaExistente = buscarPessoaExistente(codPessoa, idCliente, conexao);
            // An insert only happens when no person with this client and code is found, so
            // repeated calls with the same code return the stored record rather than writing
            // another.
            return pessoaExistente != null
                    ? pessoaExistente
                    : ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () -> {
                var pessoa = criarPessoaModel(codPessoa, idCliente);
                return new PessoaDAO(conexao).gravar(pessoa);
            }, true);
        }
    }

    private PessoaModel buscarPessoaExistente(Integer codPessoa, UUID idCliente, Conexao conexao) {
        return ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () -> {
            return new PessoaDAO(conexao).buscarPessoaPorIdClienteECodPessoa(getIdClienteTabela(idCliente, TabelasCompartilhadas.PESSOA), codPessoa);
        });
    }

    /**
     * Example: if tipoFluxoTramitaEntreEntidades() is false, the result is true. If it is true and
     * tramitaEntreEntidades() is FALSE, the result is true. If it is true and
     * tramitaEntreEntidades() is TRUE or null, the result is false.
     */
    private boolean permiteTramitacaoApenasUmaEntidade(ConsultaOcorrenciaAutorRequest consultaAutor) {
        return !(consultaAutor.tipoFluxoTramitaEntreEntidades()) || Boolean.FALSE.equals(consultaAutor.tramitaEntreEntidades());
    }

    /**
     * New people start with tramitar, fiscal and supervisor all set to SimNao.N. Their client id
     * goes through the PESSOA table mapping, and the creator is the session user.
     */
    private PessoaModel criarPessoaModel(Integer codPessoa, UUID idCliente) {
        var pessoa = new PessoaModel();
        pessoa.setCodigo(codPessoa);
        pessoa.setTramitar(SimNao.N);
        pessoa.setFiscal(SimNao.N);
        pessoa.setSupervisor(SimNao.N);
        pessoa.setIdCliente(getIdClienteTabela(idCliente, TabelasCompartilhadas.PESSOA));
        pessoa.setIdUsuarioCriador(usuarioConexao.getIdUsuario());
        return pessoa;
    }

}
