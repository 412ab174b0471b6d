/*
 * Looks up a parameter record by access key and wraps it in a ParametroVO. The lookup is a
 * database read run without a transaction as the fixed integration user. Through ParametroService,
 * the class also gives that same user to the inherited default lookup of the requester deadline.
 */
package br.com.seltebex.tramitacaoprocesso.controller.parametro;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoNotFoundException;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class ParametroExternoControlador implements ParametroService {

    // Usuário fixo de integração, usado nas consultas feitas dentro das lambdas
    private final UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;

    public ParametroVO buscarPorChaveAcesso(UUID chaveAcesso) {
        // A null from the DAO becomes an empty Optional, so an unknown key ends in
        // TramitacaoProcessoNotFoundException rather than a null result.
        ParametroModel parametroModel = retornarParametro(chaveAcesso)
                .orElseThrow(() -> new TramitacaoProcessoNotFoundException("Parâmetro não encontrado para a chave de acesso informada."));
        return new ParametroVO(parametroModel);
    }

    private Optional<ParametroModel> retornarParametro(UUID chaveAcesso) {
        return Optional.ofNullable(ExecutorTransacaoBanco.buscarSemTransacao(usuarioConexao, conexao ->
                new ParametroDAO(conexao).retornarParametro(chaveAcesso)));
    }

    @Override
    public UsuarioLogado getUsuarioConexao() {
        // The inherited buscarDiasPrazoRequerenteExternoTramitar opens its new transaction as the
        // user returned here.
        return usuarioConexao;
    }
}
