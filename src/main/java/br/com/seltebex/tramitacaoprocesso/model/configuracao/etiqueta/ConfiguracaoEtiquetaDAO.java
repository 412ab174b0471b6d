/*
 * Reads and writes a client's label configuration through the injected Conexao, looking it up by
 * client id and casting each result to the entity type.
 */
package br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.UUID;

public class ConfiguracaoEtiquetaDAO {
    private Conexao conexao;

    public ConfiguracaoEtiquetaDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * A single result is expected because idCliente is the entity's primary key, so each client
     * has at most one row.
     */
    public ConfiguracaoEtiquetaModel buscarPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT config ");
        consulta.concatenar("FROM ConfiguracaoEtiquetaModel config ");
        consulta.concatenar("WHERE config.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return (ConfiguracaoEtiquetaModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Insertion uses a different Conexao method from atualizar, so creating a row and changing it
     * later follow separate paths.
     */
    public ConfiguracaoEtiquetaModel inserir(ConfiguracaoEtiquetaModel configuracaoEtiqueta) {
        return (ConfiguracaoEtiquetaModel) conexao.inserirSemLogAtualizacao(configuracaoEtiqueta);
    }

    public ConfiguracaoEtiquetaModel atualizar(ConfiguracaoEtiquetaModel configuracaoEtiqueta) {
        return (ConfiguracaoEtiquetaModel) conexao.atualizar(configuracaoEtiqueta);
    }
}
