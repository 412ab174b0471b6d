/*
 * Reads and writes signer groups and their person memberships by handing each call to the Conexao
 * given at construction. The two gravar overloads insert when the entity has no id yet and update
 * otherwise, so callers save groups and members through the same entry point. The list and max
 * queries are built as JPQL text with a bound :idCliente or :idGrupoAssinante parameter. Deletion
 * comes in hard, logical and reverting forms for both entity types, chosen by the argument's
 * static type.
 */
package br.com.seltebex.tramitacaoprocesso.model.grupoassinante;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.UUID;

public class GrupoAssinanteDAO {
    private Conexao conexao;

    public GrupoAssinanteDAO(final Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Looks the group up by primary key by passing the entity class and the id to Conexao.buscar.
     */
    public GrupoAssinanteModel buscarGrupoPorId(final UUID idGrupoAssinante) {
        return (GrupoAssinanteModel) conexao.buscar(GrupoAssinanteModel.class, idGrupoAssinante);
    }

    /**
     * A null id means the group was never saved; once it is inserted, the generated UUID sends
     * later calls to atualizar instead.
     */
    public GrupoAssinanteModel gravar(final GrupoAssinanteModel grupoAssinante) {
        if (grupoAssinante.getIdGrupoAssinante() == null) {
            return (GrupoAssinanteModel) conexao.inserir(grupoAssinante);
        }

        return (GrupoAssinanteModel) conexao.atualizar(grupoAssinante);
    }

    public void excluir(final GrupoAssinanteModel grupoAssinante) {
        conexao.excluir(grupoAssinante);
    }

    public void excluirLogicamente(final GrupoAssinanteModel grupoAssinante) {
        conexao.excluirLogicamente(grupoAssinante);
    }

    public void reverterExclusaoLogica(final GrupoAssinanteModel grupoAssinante) {
        conexao.reverterExclusaoLogica(grupoAssinante);
    }

    /**
     * Gives the highest codigo among the client's groups, or 0 through COALESCE when the client
     * has none; e.g. codes 1 and 3 yield 3, and a client with no groups yields 0.
     */
    public Integer buscarUltimoCodigoPorIdCliente(final UUID idCliente) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(d.codigo),0) ");
        consulta.concatenar("FROM GrupoAssinanteModel d ");
        consulta.concatenar("WHERE d.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    public List<GrupoAssinanteModel> listarGrupoAssinante(final UUID idCliente) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ga ");
        consulta.concatenar("  FROM GrupoAssinanteModel ga ");
        consulta.concatenar(" WHERE ga.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);
        return conexao.buscar(consulta);
    }

    public GrupoAssinantePessoaModel gravar(final GrupoAssinantePessoaModel assinantePessoa) {
        if (assinantePessoa.getIdGrupoAssinantePessoa() == null) {
            return (GrupoAssinantePessoaModel) conexao.inserir(assinantePessoa);
        }

        return (GrupoAssinantePessoaModel) conexao.atualizar(assinantePessoa);
    }

    public void excluir(final GrupoAssinantePessoaModel grupoAssinantePessoa) {
        conexao.excluir(grupoAssinantePessoa);
    }

    public void excluirLogicamente(final GrupoAssinantePessoaModel grupoAssinantePessoa) {
        conexao.excluirLogicamente(grupoAssinantePessoa);
    }

    public void reverterExclusaoLogica(final GrupoAssinantePessoaModel grupoAssinantePessoa) {
        conexao.reverterExclusaoLogica(grupoAssinantePessoa);
    }

    public List<GrupoAssinantePessoaModel> listarGrupoAssinantePessoaPorIdGrupoAssinante(final UUID idGrupoAssinante) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT gap ");
        consulta.concatenar("  FROM GrupoAssinantePessoaModel gap ");
        // These are inner joins, so a membership whose group or person is missing is left out of
        // the result.
        consulta.concatenar("  JOIN gap.grupoAssinante ga ");
        consulta.concatenar("  JOIN gap.pessoa p ");
        consulta.concatenar(" WHERE ga.idGrupoAssinante = :idGrupoAssinante ");

        consulta.adicionarParametro("idGrupoAssinante", idGrupoAssinante);
        return conexao.buscar(consulta);
    }
}
