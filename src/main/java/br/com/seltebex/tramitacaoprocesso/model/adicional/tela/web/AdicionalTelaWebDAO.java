/*
 * Stores and reads per-client additional web screen records through the shared Conexao passed to
 * the constructor. Saving picks insert or update from the id alone. Each lookup builds a
 * parameterised query filtered by client and asks the connection for one row.
 */
package br.com.seltebex.tramitacaoprocesso.model.adicional.tela.web;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.UUID;

public class AdicionalTelaWebDAO {

  private Conexao conexao;

  public AdicionalTelaWebDAO(final Conexao conexao) {
    this.conexao = conexao;
  }

  public AdicionalTelaWebModel gravar(final AdicionalTelaWebModel adicionalTelaWeb) {
    // A null id marks a record never stored, so it is inserted and the entity's UUID generator
    // assigns the id; any set id goes to update.
    if (adicionalTelaWeb.getIdAdicionalTelaWeb() == null) {
      return (AdicionalTelaWebModel) conexao.inserir(adicionalTelaWeb);
    } else {
      return (AdicionalTelaWebModel) conexao.atualizar(adicionalTelaWeb);
    }
  }

  public AdicionalTelaWebModel buscarAdicionalTelaWebModelPorIdCliente(final UUID idCliente) {
    final var consulta = new ConsultaComParametros();
    consulta.concatenar("SELECT adicionalTelaWeb ");
    consulta.concatenar("FROM AdicionalTelaWebModel adicionalTelaWeb ");
    // The only filter is the client, so a single result is expected per client.
    consulta.concatenar("WHERE adicionalTelaWeb.idCliente = :idCliente ");
    consulta.adicionarParametro("idCliente", idCliente);
    return (AdicionalTelaWebModel) conexao.buscarResultadoUnico(consulta);
  }

  public AdicionalTelaWebModel buscarAdicionalTelaWebModelPorIdClienteEIdAdicionalTelaWeb(
      final UUID idCliente, final UUID idAdicionalTelaWeb) {

    final var consulta = new ConsultaComParametros();
    consulta.concatenar("SELECT adicionalTelaWeb ");
    consulta.concatenar("FROM AdicionalTelaWebModel adicionalTelaWeb ");
    consulta.concatenar("WHERE adicionalTelaWeb.idCliente = :idCliente ");
    consulta.adicionarParametro("idCliente", idCliente);
    // Keeping the client condition beside the id means a known id from another client does not
    // match.
    consulta.concatenar("AND adicionalTelaWeb.idAdicionalTelaWeb = :idAdicionalTelaWeb ");
    consulta.adicionarParametro("idAdicionalTelaWeb", idAdicionalTelaWeb);

    return (AdicionalTelaWebModel) conexao.buscarResultadoUnico(consulta);
  }

}
