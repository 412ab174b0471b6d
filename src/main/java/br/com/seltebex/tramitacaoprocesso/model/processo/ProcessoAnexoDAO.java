/*
 * Loads process attachments and locks their rows for signing. The id lookup runs one JPQL query
 * that also fetches the owning process, and the Optional variant wraps that same query's result.
 * travarParaAssinatura issues a native SELECT ... FOR UPDATE, whose row lock lasts until the
 * enclosing transaction ends, so the signing work has to run in that same transaction.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ProcessoAnexoDAO {
  private final Conexao conexao;

  /**
   * Realiza a pesquisa pelo id do anexo
   *
   * @param idProcessoAnexo Identificador do anexo
   * @return Retorna o anexo
   */
  public Optional<AnexoWrapper> buscarProcessoAnexoPorId(final UUID idProcessoAnexo) {
    final ProcessoAnexoModel processoAnexo = buscarProcessoAnexoPorIdProcessoAnexo(idProcessoAnexo);
    // Optional.ofNullable turns a null lookup result into an empty Optional.
    return Optional.ofNullable(processoAnexo);
  }

  public ProcessoAnexoModel buscarProcessoAnexoPorIdProcessoAnexo(final UUID idProcessoAnexo) {
    // JOIN FETCH loads the process in the same query, so callers can read processo without a
    // further lazy load.
    return (ProcessoAnexoModel) conexao.buscarResultadoUnico(new ConsultaComParametros()
            .concatenar("SELECT processoAnexo\n"
                    + "FROM ProcessoAnexoModel processoAnexo\n"
                    + "JOIN FETCH processoAnexo.processo processo\n"
                    + "WHERE processoAnexo.idProcessoAnexo = :idProcessoAnexo\n")
            .adicionarParametro("idProcessoAnexo", idProcessoAnexo));
  }

  /**
   * Adiciona um lock para assinar o documento
   *
   * @param idProcessoAnexo Identificador do processoAnexo
   */
  public void travarParaAssinatura(final UUID idProcessoAnexo) {
    // The id is bound as a string because the entity maps IDPROCESSOANEXO as character UUID; the
    // returned row is ignored because only the lock matters.
    conexao.buscarSqlNativo(new ConsultaComParametros()
            .concatenar("SELECT IDPROCESSOANEXO FROM PROCESSOANEXO WHERE IDPROCESSOANEXO = :id FOR UPDATE")
            .adicionarParametro("id", idProcessoAnexo.toString())
    );
  }
}
