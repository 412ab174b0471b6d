/*
 * Sets vigente = 1 on the occurrence with the highest codigo in each process, unless that
 * occurrence is CANCELADO, CONCLUIDO or SUSPENSO. All other rows keep the 0 set by Atualizacao217.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao218 extends AtualizacaoDeBancoBase {

    public Atualizacao218(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE processoocorrencia SET vigente = 1 ");
        sql.append("  WHERE idprocessoocorrencia IN ");
        sql.append("    ( SELECT po.idprocessoocorrencia ");
        sql.append(" 	    FROM processoocorrencia po ");
        sql.append(" 	    INNER JOIN ( ");
        // For example, a process with occurrences of codigo 1, 2 and 3 gets max_codigo 3. Only row
        // 3 is flagged, and no row is flagged if row 3 is CONCLUIDO.
        sql.append("  			SELECT idprocesso, MAX(codigo) as max_codigo ");
        sql.append("  			FROM processoocorrencia ");
        sql.append("  			GROUP BY idprocesso ");
        sql.append(" 	    ) po2 ON po.idprocesso = po2.idprocesso AND po.codigo = po2.max_codigo ");
        // A NULL situacao makes NOT IN evaluate to unknown, so such a row is not flagged.
        sql.append(" 	    WHERE po.situacao NOT IN ('CANCELADO', 'CONCLUIDO', 'SUSPENSO') ");
        sql.append("    ) ");
        
        executor.executar(sql);
    }
}
