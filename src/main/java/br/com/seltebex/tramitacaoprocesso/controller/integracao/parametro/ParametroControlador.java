/*
 * Fetches a ParametroModel by access key through ParametroDAO on a connection the caller supplies,
 * and rethrows any failure wrapped in a RuntimeException.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.parametro;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;

import java.util.UUID;

public class ParametroControlador {

    public ParametroModel retornarParametro(UUID chaveAcesso, Conexao conexao) {
        ParametroModel parametro = null;
        try {
            // The connection belongs to the caller; nothing here closes it.
            parametro = new ParametroDAO(conexao).retornarParametro(chaveAcesso);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return parametro;
    }
}
