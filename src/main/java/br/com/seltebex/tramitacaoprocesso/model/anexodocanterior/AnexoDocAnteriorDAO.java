/*
 * Saves previous-document attachment records through the shared Conexao, inserting when the id is
 * still null and updating otherwise, and returns the entity the connection gives back.
 */
package br.com.seltebex.tramitacaoprocesso.model.anexodocanterior;

import br.com.seltebex.dao.Conexao;

public class AnexoDocAnteriorDAO {

  private Conexao conexao;

  public AnexoDocAnteriorDAO(final Conexao conexao) {
    this.conexao = conexao;
  }

  public AnexoDocAnteriorModel gravar(final AnexoDocAnteriorModel anexoDocAnterior) {
    if (anexoDocAnterior.getIdAnexoDocAnterior() == null) {
      return (AnexoDocAnteriorModel) conexao.inserir(anexoDocAnterior);
    } else {
      return (AnexoDocAnteriorModel) conexao.atualizar(anexoDocAnterior);
    }
  }
}
