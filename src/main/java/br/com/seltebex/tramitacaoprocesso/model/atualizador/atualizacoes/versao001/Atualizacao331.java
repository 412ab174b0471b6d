/*
 * Adds three composite indexes over columns added by earlier updates, all in one executor call. IF
 * NOT EXISTS skips any index whose name already exists.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao331 extends AtualizacaoDeBancoBase {


    public Atualizacao331(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        // Column order matters: this index best serves lookups that filter on CPFCNPJ first, not
        // lookups on IDPROCESSO alone.
        sql.append(" CREATE INDEX IF NOT EXISTS IDX_PROCESSOREQUERENTE ON PROCESSOREQUERENTE (CPFCNPJ, NOME, PRINCIPAL, IDPROCESSO); ");
        // SIGILOSO and the two columns from Atualizacao318 and Atualizacao319 must already exist,
        // or the statement fails.
        sql.append(" CREATE INDEX IF NOT EXISTS IDX_TIPOFLUXOPROCESSO ON TIPOFLUXOPROCESSO (SIGILOSO, QUEMVISUALIZAPROCESSOSIGILOSO, QUEMRECEBEPROCESSOSIGILOSO); ");
        sql.append(" CREATE INDEX IF NOT EXISTS IDX_PROCESSOOCORRENCIA ON PROCESSOOCORRENCIA (IDLOCALTRAMITACAO, VIGENTE, NIVELURGENCIA); ");
        executor.executar(sql);
    }
}
