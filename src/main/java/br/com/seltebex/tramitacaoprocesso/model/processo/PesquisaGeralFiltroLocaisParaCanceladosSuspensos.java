/*
 * Builds HQL fragments that filter a general search by tramitação locals and extend it to
 * suspended or cancelled processes. When locals are chosen and the search includes SUSPENSO or
 * CANCELADO, a left join pulls in each process's latest earlier occurrence at one of those locals.
 * The where fragment then also accepts an occurrence with no local when that join matched. Both
 * fragments use the same test, considerarLocalDasOcorrenciasAnteriores, so outrasOcorrencias is
 * referenced only alongside its join. The enclosing query must define the aliases processo and
 * ocorrencia.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroLocalDTO;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ConsultaConcatenador;

import org.apache.commons.collections4.CollectionUtils;

public final class PesquisaGeralFiltroLocaisParaCanceladosSuspensos {

  private PesquisaGeralFiltroLocaisParaCanceladosSuspensos() {}

  public static ConsultaComParametros leftJoinLocalOcorrenciasAnterioresParaSuspensoCancelado(
      PesquisaGeralFiltroDTO filtro) {
    // Converts the search filter with PesquisaGeralFiltroLocalDTO.from and delegates to the
    // overload below.
    return leftJoinLocalOcorrenciasAnterioresParaSuspensoCancelado(
        PesquisaGeralFiltroLocalDTO.from(filtro));
  }

  public static ConsultaComParametros leftJoinLocalOcorrenciasAnterioresParaSuspensoCancelado(
      PesquisaGeralFiltroLocalDTO filtro) {
    // Among the process's non-current occurrences (vigente <> 1) at the chosen locals, the
    // subquery keeps only the highest codigo. For example, earlier occurrences with codes 3 and 5
    // at chosen locals join only code 5. The fragment and its idsLocalTramitacao parameter are
    // guarded by considerarLocalDasOcorrenciasAnteriores.
    return new ConsultaConcatenador()
        .concatenar("""
            LEFT JOIN processo.ocorrencias outrasOcorrencias
            WITH outrasOcorrencias.vigente <> 1
            AND outrasOcorrencias.idLocalTramitacao IN (:idsLocalTramitacao)
            AND outrasOcorrencias.codigo = (
                SELECT MAX(o2.codigo) FROM ProcessoOcorrenciaModel o2
                WHERE o2.localTramitacao.idLocalTramitacao IN (:idsLocalTramitacao)
                AND o2.vigente <> 1
                AND o2.processo = processo )""",
            "idsLocalTramitacao", filtro.idsLocalTramitacao(),
            () -> considerarLocalDasOcorrenciasAnteriores(filtro));
  }

  public static boolean pesquisarLocaisSituacaoCanceladoSuspenso(
      PesquisaGeralFiltroLocalDTO filtro) {
    // A null situacoes list gives false instead of throwing, and pesquisaGeral must also be true.
    return filtro.pesquisaGeral() && filtro.situacoes() != null
        && (filtro.situacoes().contains(SituacaoProcesso.SUSPENSO)
            || filtro.situacoes().contains(SituacaoProcesso.CANCELADO));
  }

  /**
   * Indica se devem ser considerados os locais das ocorrências anteriores do processo: há locais
   * informados no filtro e a pesquisa geral inclui processos suspensos ou cancelados.
   */
  public static boolean considerarLocalDasOcorrenciasAnteriores(PesquisaGeralFiltroLocalDTO filtro) {
    // A null or empty id list gives false through CollectionUtils.isNotEmpty.
    return CollectionUtils.isNotEmpty(filtro.idsLocalTramitacao())
        && pesquisarLocaisSituacaoCanceladoSuspenso(filtro);
  }

  public static ConsultaComParametros filtroLocaisTramitacao(PesquisaGeralFiltroDTO filtro) {
    // Converts the search filter with PesquisaGeralFiltroLocalDTO.from and delegates to the
    // overload below.
    return filtroLocaisTramitacao(PesquisaGeralFiltroLocalDTO.from(filtro));
  }

  public static ConsultaComParametros filtroLocaisTramitacao(PesquisaGeralFiltroLocalDTO filtro) {
    // Example: with ids [A] and CANCELADO among the situacoes of a general search, the clause
    // matches occurrences at A, or occurrences with no local whose process joined an earlier
    // occurrence. When situacoes contain neither SUSPENSO nor CANCELADO, only the first test is
    // added.
    return new ConsultaConcatenador()
        .concatenar(" AND ( ")
        .concatenar("  ocorrencia.idLocalTramitacao in (:idsLocalTramitacao) ",
            "idsLocalTramitacao", filtro.idsLocalTramitacao(),
            () -> CollectionUtils.isNotEmpty(filtro.idsLocalTramitacao()))
        .concatenar("""
            OR (
              ocorrencia.localTramitacao IS NULL AND outrasOcorrencias IS NOT NULL
            )""",
            () -> considerarLocalDasOcorrenciasAnteriores(filtro))
        .concatenar(" ) ");
  }
}
