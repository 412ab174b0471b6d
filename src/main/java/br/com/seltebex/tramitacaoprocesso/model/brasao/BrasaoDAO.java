/*
 * Saves and loads a client's BrasaoModel through the Conexao passed to the constructor. Each
 * method hands its work to that connection: gravar picks insert or update, and the search builds a
 * JPQL query with the client id as a parameter.
 */
package br.com.seltebex.tramitacaoprocesso.model.brasao;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.UUID;

public class BrasaoDAO {
    private Conexao conexao;

    public BrasaoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * A null idBrasao means the record was never saved, so it goes to inserirSemLogAtualizacao.
     * Any id that is set sends it to atualizar.
     */
    public BrasaoModel gravar(BrasaoModel brasaoModel) {
        if (brasaoModel.getIdBrasao() == null) {
            return conexao.inserirSemLogAtualizacao(brasaoModel);
        } else {
            return conexao.atualizar(brasaoModel);
        }
    }

    public BrasaoModel buscarBrasaoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT brasaoModel FROM ");
        consulta.concatenar("BrasaoModel brasaoModel ");
        consulta.concatenar("WHERE idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return conexao.buscarResultadoUnico(consulta);
    }

    public void excluirLogicamente(BrasaoModel brasaoModel) {
        conexao.excluirLogicamente(brasaoModel);
    }

    public void reverterExclusaoLogica(BrasaoModel brasaoModel) {
        conexao.reverterExclusaoLogica(brasaoModel);
    }

}
