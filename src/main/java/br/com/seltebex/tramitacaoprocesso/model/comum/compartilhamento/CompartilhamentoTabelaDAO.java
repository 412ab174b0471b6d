/*
 * Looks up the sharing record for one client user and one table name. The query text and its two
 * named parameters are collected in a ConsultaComParametros and passed to the Conexao given at
 * construction.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.UUID;

public class CompartilhamentoTabelaDAO {

    private Conexao conexao;

    public CompartilhamentoTabelaDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    public CompartilhamentoTabelaModel buscarCompartilhamentoTabelaPorIdClienteUsuario(UUID idClienteUsuario, String tabela) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT conpartilhamento ");
        consulta.concatenar("FROM CompartilhamentoTabelaModel conpartilhamento ");
        // Each :name placeholder must match a name bound with adicionarParametro below.
        consulta.concatenar("WHERE conpartilhamento.idClienteUsuario = :idClienteUsuario ");
        consulta.concatenar("AND conpartilhamento.tabela = :tabela ");
        consulta.adicionarParametro("idClienteUsuario", idClienteUsuario);
        consulta.adicionarParametro("tabela", tabela);
        return (CompartilhamentoTabelaModel) conexao.buscarResultadoUnico(consulta);
    }
}
