/*
 * Builds the combo list of tramitação locations for the person behind the logged-in session. Three
 * reads run without a transaction, one after another. First, the CPF from the JWT session finds a
 * PessoaScpModel, which gives a person code. Second, that code and the client id resolved for the
 * PESSOA table find the PessoaModel. Third, that person's id and the client id resolved for the
 * LOCAL_TRAMITACAO table list the person's locations, which are then turned into listing objects.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * Controlador de apoio para listagens dependentes do usuário logado.
 */
@Service
public class LocalTramitacaoUsuarioControlador implements UsuarioLogadoResolver {

    /**
     * Source of the CPF used in the first lookup; it is also returned as the connection user for
     * every read.
     */
    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * Carrega os locais de tramitação da pessoa do usuário logado para uso em combos.
     *
     * @param idCliente identificador do cliente
     * @return listagem dos locais da pessoa
     */
    public LocalTramitacaoFormularioListagem carregarLocaisComboUsuario(UUID idCliente) {
        PessoaScpModel pessoaScp = ExecutorTransacaoBanco.buscarSemTransacaoBanco2(this.getUsuarioConexao(), (c) -> {
            PessoaDAO dao = new PessoaDAO(c);
            return dao.buscarPessoaPorCpfCnpj(this.sessaoJwt.getCpf());
        });
        // When no person matches the CPF, codPessoa stays null and is still passed to the second
        // lookup.
        Integer codPessoa = Optional.ofNullable(pessoaScp).map(PessoaScpModel::getCodPessoa).orElse(null);
        // The incoming idCliente is not used as-is; it is resolved once per shared table, here for
        // PESSOA and later for LOCAL_TRAMITACAO.
        UUID idClientePessoa = getIdClienteTabela(idCliente, TabelasCompartilhadas.PESSOA);

        PessoaModel pessoa = ExecutorTransacaoBanco.buscarSemTransacao(this.getUsuarioConexao(), (c) -> {
            PessoaDAO dao = new PessoaDAO(c);
            return dao.buscarPessoaPorIdClienteECodigoPessoa(idClientePessoa, codPessoa);
        });

        UUID idClienteLocalTramitacao = getIdClienteTabela(idCliente, TabelasCompartilhadas.LOCAL_TRAMITACAO);

        // sessaoJwt is the same object getUsuarioConexao() returns; a user with no person gets no
        // locations.
        List<LocalTramitacaoModel> locaisPessoa = pessoa == null ? List.of() : ExecutorTransacaoBanco.buscarSemTransacao(this.sessaoJwt, (c) -> {
            LocalTramitacaoDAO dao = new LocalTramitacaoDAO(c);
            return dao.listarLocaisTramitacaoDaPessoa(pessoa.getIdPessoa(), idClienteLocalTramitacao);
        });

        // An empty locaisPessoa produces an empty listing.
        return LocalTramitacaoFormularioListagem.build(LocalTramitacaoListagemVO.from(locaisPessoa));
    }

    @Override
    public UsuarioLogado getUsuarioConexao() {
        return sessaoJwt;
    }

    public LocalTramitacaoUsuarioControlador(final TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }
}
