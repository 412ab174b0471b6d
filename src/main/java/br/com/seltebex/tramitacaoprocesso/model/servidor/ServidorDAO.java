/*
 * Data access for public servants: each method builds a query through ConsultaComParametros,
 * concatenating text fragments and binding named parameters, then hands it to the shared Conexao
 * injected in the constructor. The first two methods query the ServidorScpModel entity by its
 * field names. The rest run native SQL against parameter, public-person and operator tables and
 * turn raw scalar results into Boolean or Integer. No state is kept between calls beyond the
 * connection.
 */
package br.com.seltebex.tramitacaoprocesso.model.servidor;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;

public class ServidorDAO {

    private Conexao conexao;

    public ServidorDAO(final Conexao conexao) {
        this.conexao = conexao;
    }

  /**
   * Entity query by entity field names: matches every matricula in the list within a single entity
   * code and returns all matching rows.
   */
  public List<ServidorScpModel> buscarListaDeServidorScpPorListaDeMatriculaECodigoEntidade(final List<Integer> matriculas,
      final Integer codigoEntidade) {
    final ConsultaComParametros consulta = new ConsultaComParametros();
    // Each fragment carries its own leading and trailing spaces, so concatenation never glues
    // keywords together.
    consulta.concatenar(" SELECT servidor ");
    consulta.concatenar(" FROM ServidorScpModel servidor ");
    consulta.concatenar(" WHERE servidor.matricula IN :matriculas ");
    consulta.adicionarParametro("matriculas", matriculas);
    consulta.concatenar(" AND servidor.codEntidade = :codigoEntidade ");
    consulta.adicionarParametro("codigoEntidade", codigoEntidade);
    final List<ServidorScpModel> listaServidoresScp = this.conexao.buscar(consulta);
    return listaServidoresScp;
  }

  public ServidorScpModel buscaServidorScpPorCodigoEntidadeECodigoPessoa(final Integer codigoPessoa,
      final Integer codigoEntidade) {
    final ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar(" SELECT servidor ");
    consulta.concatenar(" FROM ServidorScpModel servidor ");
    consulta.concatenar(" WHERE servidor.codPessoa = :codigoPessoa ");
    consulta.adicionarParametro("codigoPessoa", codigoPessoa);
    consulta.concatenar(" AND servidor.codEntidade = :codigoEntidade ");
    consulta.adicionarParametro("codigoEntidade", codigoEntidade);
    // The untyped single result is cast to the entity because the query selects the whole entity.
    final ServidorScpModel servidorScpModel = (ServidorScpModel) this.conexao.buscarResultadoUnico(consulta);
    return servidorScpModel;
  }

    public Boolean flagValidarOperadorComoServidorAtiva() {
      final ConsultaComParametros consulta = new ConsultaComParametros();
      consulta.concatenar(" SELECT pv.valor ");
      consulta.concatenar(" FROM scp55_config_parametro p ");
      consulta.concatenar(" JOIN scp55_config_parametrovalor pv ON (pv.idconfig_parametro=p.idconfig_parametro) ");
      // Both the entity and year columns must be null, so only the global parameter value is read,
      // never an entity- or year-specific override.
      consulta.concatenar(" WHERE pv.codentidade IS NULL ");
      // The trailing AND joins with the next fragment, so the two must stay together.
      consulta.concatenar(" AND pv.exercicio IS NULL AND ");
      consulta.concatenar(" p.codparametro = :codparametro ");
      consulta.adicionarParametro("codparametro", "BLOQUEARLOGINSERVDESONERADO");

      final Object resultado = this.conexao.buscarResultadoUnicoNativo(consulta);
      // Three-valued result: no row gives null, a stored "1" gives true, and "0" or any other
      // integer gives false; a non-numeric value makes Integer.parseInt throw.
      return resultado != null ? Integer.parseInt(resultado.toString()) == 1 : null;
    }

  public Integer totalRegistrosServidorComoPessoaPublica(final String cpf) {
    final ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar(" SELECT COUNT(pp.idpessoapublica) ");
    consulta.concatenar(" FROM srh_pessoapublica pp ");
    consulta.concatenar(" JOIN pessoafisica pf ON pf.codpessoa = pp.codpessoafisica ");
    consulta.concatenar(" WHERE pf.cpf = :cpf ");
    consulta.adicionarParametro("cpf", cpf);

    final Object resultado = this.conexao.buscarResultadoUnicoNativo(consulta);
    // Going through toString lets any numeric type the driver returns be parsed, for example a
    // count of 3 becomes "3" and then 3; a null result counts as 0.
    final Integer totalPessoaPublica = resultado != null ? Integer.parseInt(resultado.toString()) : 0;
    return totalPessoaPublica;
  }

  public List<Object> servidorPessoaPublica(final String cpf) {
    final ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar(" SELECT pb.codpessoafisica, ");
    consulta.concatenar(" pb.tipopessoapublica,");
    consulta.concatenar(" CAST(pb.datainicio AS TIMESTAMP) AS datainicio, ");
    consulta.concatenar(" CAST(r.dtrescisao AS TIMESTAMP) AS dtrescisao, ");
    consulta.concatenar(" o.login, ");
    consulta.concatenar(" o.codpessoa ");
    consulta.concatenar(" FROM srh_pessoapublica pb ");
    consulta.concatenar(" JOIN pessoafisica pf ON pf.codpessoa = pb.codpessoafisica ");
    // LEFT JOIN keeps records without a termination row, with dtrescisao null. The inner join to
    // operador drops people who have no operator row.
    consulta.concatenar(" LEFT JOIN srh_rescisao r ON (r.idpessoapublica = pb.idpessoapublica) ");
    consulta.concatenar(" JOIN operador o ON (o.codpessoa = pb.codpessoafisica) ");
    consulta.concatenar(" WHERE pf.cpf = :cpf ");
    // Excludes exactly the two types that servidorPessoaAposentada counts, so the two queries
    // split a person's records between them.
    consulta.concatenar(" AND pb.tipopessoapublica NOT IN (5,7) ");
    consulta.concatenar(" ORDER BY pb.codpessoafisica ");
    consulta.adicionarParametro("cpf", cpf);
    // Rows come back untyped, with columns in the SELECT order above.
    final List<Object> listRetorno = this.conexao.buscarSqlNativo(consulta);
    return listRetorno;
  }

  public Integer servidorPessoaAposentada(final String cpf) {
    final ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar(" SELECT COUNT(pp.idpessoapublica) ");
    consulta.concatenar(" FROM srh_pessoapublica pp ");
    consulta.concatenar(" JOIN pessoafisica pf ON pf.codpessoa = pp.codpessoafisica ");
    consulta.concatenar(" WHERE pf.cpf = :cpf ");
    consulta.concatenar(" AND pp.tipopessoapublica IN (5,7) ");
    consulta.adicionarParametro("cpf", cpf);

    final Object resultado = this.conexao.buscarResultadoUnicoNativo(consulta);
    final Integer totalPessoaAposentada = resultado != null ? Integer.parseInt(resultado.toString()) : 0;
    return totalPessoaAposentada;
  }

}
