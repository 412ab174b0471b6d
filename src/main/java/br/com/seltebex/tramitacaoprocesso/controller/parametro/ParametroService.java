/*
 * Requires implementors to supply a connection user and, on top of it, offers a default lookup of
 * the requester deadline in days that falls back to 30.
 */
package br.com.seltebex.tramitacaoprocesso.controller.parametro;

import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.Optional;
import java.util.UUID;

public interface ParametroService {

    Integer PRAZO_PADRAO_DIAS_REQUERENTE_TRAMITAR = 30;

    UsuarioLogado getUsuarioConexao();

    /**
     * The query runs in a new transaction as getUsuarioConexao(). A missing client record or a
     * null prazo field both leave the Optional empty, so either case returns 30.
     */
    default Integer buscarDiasPrazoRequerenteExternoTramitar(UUID idCliente) {
        return Optional.ofNullable(ExecutorTransacaoBanco.executarComNovaTransacao(
                        this.getUsuarioConexao(),
                        conexao -> new ParametroDAO(conexao).buscarParametroPorIdCliente(idCliente)))
                .map(ParametroModel::getPrazoRequerenteExternoTramitar)
                .orElse(PRAZO_PADRAO_DIAS_REQUERENTE_TRAMITAR);
    }
}
