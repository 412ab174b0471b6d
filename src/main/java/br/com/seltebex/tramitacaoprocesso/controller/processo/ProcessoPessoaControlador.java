/*
 * Looks up a person by CPF/CNPJ through PessoaControlador and then records whether that person may
 * have processes routed to them. The routing flag comes from a second query, run in its own
 * database transaction against the shared person table for the logged-in client. That flag
 * defaults to N whenever the person code, the record or the flag itself is absent. The JWT session
 * serves as the transaction's connection source and as the logged user this resolver reports.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoNotFoundException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProcessoPessoaControlador implements UsuarioLogadoResolver {

    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    private final PessoaControlador pessoaControlador;

    /**
     * Throws a not-found exception when the lookup returns null. The flag lookup needs the
     * person's code, so it runs only after the person is found.
     */
    public PessoaVO buscarPessoaTramitacaoPorCpfCnpj(String cpfCnpj) {
        final var pessoaVO = Optional.ofNullable(pessoaControlador.buscarPessoaScpPorCpfCnpj(cpfCnpj, null))
                .map(PessoaFormulario::getPessoa)
                .orElseThrow(() -> new TramitacaoProcessoNotFoundException("Pessoa não encontrada."));
        pessoaVO.setTramitar(filtrarPermissaoTramitacao(pessoaVO.getCodigo()));
        return pessoaVO;
    }

    private PessoaModel buscarPessoaEProcessos(Integer codPessoa) {
        return ExecutorTransacaoBanco.executarComNovaTransacao(sessaoJwt,
                conexao -> new PessoaDAO(conexao)
                    .buscarPessoaEProcessosPorIdClienteECodPessoa(
                            getIdClienteTabela(TabelasCompartilhadas.PESSOA), codPessoa));
    }

    /**
     * A null codPessoa skips the query entirely and yields N.
     */
    private SimNao filtrarPermissaoTramitacao(Integer codPessoa) {
        return Optional
                .ofNullable(codPessoa)
                .map(this::buscarPessoaEProcessos)
                .map(PessoaModel::getTramitar)
                .orElse(SimNao.N);
    }

    @Override
    public UsuarioLogado getUsuarioConexao() {
        return sessaoJwt;
    }
}
