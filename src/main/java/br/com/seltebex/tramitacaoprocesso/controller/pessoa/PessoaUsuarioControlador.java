/*
 * Maps a user's UUID to the numeric person code of the client's person table, and stamps that code
 * on each occurrence of a process form. The lookup fetches the user's CPF through
 * ContaControlador, then searches people by CPF/CNPJ over a connection opened for the given
 * client.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * Controlador da tabela de pessoa scp
 */
@Service
public class PessoaUsuarioControlador implements UsuarioLogadoResolver {

    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    public PessoaUsuarioControlador(final TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    public Integer getCodigoPessoaPorIdUsuario(final UUID idUsuario,
            final UUID idcliente) {
        final ContaControlador contaControlador = new ContaControlador();
        final String cpf = contaControlador.obterCpfPorIdUsuario(idUsuario);

        // Try-with-resources closes the connection when the lookup returns, so each call opens and
        // releases its own connection.
        try (final Conexao conexao = new Conexao(getUsuarioLogado(idcliente), true)) {
            final PessoaScpModel pessoa = new PessoaDAO(conexao).buscarPessoaPorCpfCnpj(cpf);
            // Yields null instead of failing when no person has that CPF.
            return Optional.ofNullable(pessoa)
                    .map(PessoaScpModel::getCodPessoa)
                    .orElse(null);
        }
    }

    public void adicionarCodigoPessoaUsuarioCriador(final ProcessoFormulario formulario, final UUID idcliente) {
        formulario.getEtapas()
                .stream()
                .forEach(etapa -> {
                    etapa.getOcorrencias().forEach(ocorrencia -> {
                        // Each occurrence runs a full lookup, so three occurrences open three
                        // connections; unmatched creators get a null code.
                        final Integer codigo = this.getCodigoPessoaPorIdUsuario(ocorrencia.getIdUsuarioCriador(), idcliente);
                        ocorrencia.setCodigoUsuarioCriador(codigo);
                    });
                });
    }

    /**
     * Supplies the injected JWT session as this resolver's logged-in user.
     */
    @Override
    public UsuarioLogado getUsuarioConexao() {
        return sessaoJwt;
    }
}
