/*
 * Adds the nullable nivelUrgencia column, up to five characters, to processoocorrencia. The
 * unquoted name folds to lower case, so Atualizacao331 reaches it as NIVELURGENCIA.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao328 extends AtualizacaoDeBancoBase {

    public Atualizacao328(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE processoocorrencia ADD COLUMN nivelUrgencia VARCHAR(5) NULL; ");
        executor.executar(sql);
    }
}
