/*
 * Supports process occurrences whose tramitação local no longer exists. CONDICAO and
 * CONDICAO_LOCAL_EXISTENTE are query fragments that split occurrences into those two groups, and
 * SELECT lists the columns such a query reads. deLinha turns each result row into an occurrence
 * that carries a placeholder local with a fixed id and the name "Local excluído".
 * localParaExibicao swaps that placeholder in for display.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Monta ocorrências cujo local de tramitação foi excluído, usando um local fictício
 * para representá-lo na exibição.
 */
public final class OcorrenciaComLocalExcluido {

  public static final UUID ID_LOCAL_EXCLUIDO =
      UUID.fromString("00000000-0000-0000-0000-00000000dead");
  public static final String NOME_LOCAL_EXCLUIDO = "Local excluído";

  /**
   * Column order here must match the indexes read in deLinha, from processo at index 1 to
   * autor.codigo at index 7.
   */
  final static String SELECT =
      " SELECT ocorrencia.idProcessoOcorrencia, processo, ocorrencia.codigo, ocorrencia.dataCriacao, "
          + " ocorrencia.vigente, ocorrencia.idUsuarioCriador, autor.idPessoa, autor.codigo ";

  /** Importante: essa condição é usada junta com "left join" */
  final static String CONDICAO =
      " ocorrencia.localTramitacao IS NOT NULL AND localTramitacao.codigo IS NULL ";

  /**
   * Complement of CONDICAO: the occurrence has no local at all, or the joined local row was found.
   */
  final static String CONDICAO_LOCAL_EXISTENTE =
      " ( ocorrencia.localTramitacao IS NULL OR localTramitacao.codigo IS NOT NULL ) ";


  private OcorrenciaComLocalExcluido() {}

  /**
   * Each cast throws ClassCastException if a column's type differs. The local is always set to a
   * new placeholder, whatever the row holds.
   */
  public static ProcessoOcorrenciaModel deLinha(Object[] linha) {
    final var ocorrencia = new ProcessoOcorrenciaModel();
    ocorrencia.setIdProcessoOcorrencia((UUID) linha[0]);
    ocorrencia.setProcesso((ProcessoModel) linha[1]);
    ocorrencia.setCodigo((Integer) linha[2]);
    ocorrencia.setDataCriacao((Timestamp) linha[3]);
    ocorrencia.setVigente((Boolean) linha[4]);
    ocorrencia.setIdUsuarioCriador((UUID) linha[5]);
    ocorrencia.setAutor(autor((UUID) linha[6], (Integer) linha[7]));
    ocorrencia.setLocalTramitacao(localExcluido());
    return ocorrencia;
  }

  /**
   * Returns a new instance on each call, with its own empty mutable pessoas list, so one caller's
   * changes don't reach another.
   */
  public static LocalTramitacaoModel localExcluido() {
    final var local = new LocalTramitacaoModel();
    local.setIdLocalTramitacao(ID_LOCAL_EXCLUIDO);
    local.setNome(NOME_LOCAL_EXCLUIDO);
    local.setPessoas(new ArrayList<>());
    return local;
  }

  public static LocalTramitacaoModel localParaExibicao(ProcessoOcorrenciaModel ocorrencia) {
    // Decided by the occurrence's own localExcluido() check; otherwise the occurrence's actual
    // local is returned unchanged.
    if (ocorrencia.localExcluido()) {
      return localExcluido();
    }
    return ocorrencia.getLocalTramitacao();
  }

  /**
   * A null idPessoa yields a null author rather than a PessoaModel with empty fields.
   */
  private static PessoaModel autor(UUID idPessoa, Integer codigo) {
    if (idPessoa == null) {
      return null;
    }
    final var autor = new PessoaModel();
    autor.setIdPessoa(idPessoa);
    autor.setCodigo(codigo);
    return autor;
  }
}
