/*
 * Loads the holidays seen by one client: the query keeps rows with no client or with the given
 * client, and the year takes no part in the query, being passed to FeriadoAno.feriados only with a
 * non-empty result.
 */
package br.com.seltebex.tramitacaoprocesso.model.feriado;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.UUID;

public class FeriadoDAO {

  private Conexao conexao;

  public FeriadoDAO(final Conexao conexao) {
    this.conexao = conexao;
  }

  public List<FeriadoModel> listarFeriadosPorIdClienteEAno(final UUID idCliente,
      final Integer ano) {

    ConsultaComParametros consulta = new ConsultaComParametros();

    consulta.concatenar(" FROM FeriadoModel feriado ");
    consulta.concatenar(" WHERE feriado.idCliente IS NULL OR feriado.idCliente = :idCliente");
    consulta.adicionarParametro("idCliente", idCliente);

    List<FeriadoModel> feriados = conexao.buscar(consulta);

    // An empty result skips the year step and is returned as it came back.
    if (feriados.size() > 0) {
      FeriadoAno.feriados(feriados, ano);
    }
    return feriados;

  }
}
