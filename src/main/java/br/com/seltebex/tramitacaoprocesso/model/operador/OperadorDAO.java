/*
 * Resolves an operator id into its person code and its link to one entity with a single native SQL
 * query, then packs both into an OperadorScpModel. The left join keeps the person even when the
 * operator has no row for that entity, and the operator id field then comes back 0.
 */
package br.com.seltebex.tramitacaoprocesso.model.operador;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;

public class OperadorDAO {
    private Conexao conexao;

    public OperadorDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    public OperadorScpModel buscarOperadorScpPorIdOperadorECodigoEntidade(Integer idOperador, Integer codigoEntidade) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT pessoa.codpessoa, operador_entidade.idoperadorentidade ");
        consulta.concatenar(" FROM pessoa ");

        consulta.concatenar(" JOIN operador ON operador.codpessoa = pessoa.codpessoa ");

        consulta.concatenar(" LEFT JOIN ");

        // The derived table renames idoperador, so the second column is the operator id itself
        // when it is linked to codigoEntidade and null otherwise.
        consulta.concatenar(" (SELECT operadorentidade.idoperador AS idoperadorentidade ");
        consulta.concatenar(" FROM operadorentidade WHERE operadorentidade.codentidade = :codigoEntidade ) ");

        consulta.concatenar(" operador_entidade ON operador_entidade.idoperadorentidade = operador.idoperador ");

        consulta.adicionarParametro("codigoEntidade", codigoEntidade);

        consulta.concatenar(" WHERE operador.idoperador = :idOperador ");

        consulta.adicionarParametro("idOperador", idOperador);

        // Zero defaults mean an operator id that matches no row yields 0 in both fields, not null.
        Integer operadorId = 0;
        Integer pessoaCodigo = 0;

        List<Object> lista = conexao.buscarSqlNativo(consulta);

        // Each row overwrites both values, so the last row wins.
        for (Object item : lista) {
            Object[] itemLista = (Object[]) item;

            pessoaCodigo = itemLista[0] != null ? Integer.parseInt(itemLista[0].toString()) : 0;
            operadorId = itemLista[1] != null ? Integer.parseInt(itemLista[1].toString()) : 0;
        }

        OperadorScpModel operadorModel = new OperadorScpModel();
        operadorModel.setIdOperador(operadorId);
        operadorModel.setCodPessoa(pessoaCodigo);

        return operadorModel;
    }
}
