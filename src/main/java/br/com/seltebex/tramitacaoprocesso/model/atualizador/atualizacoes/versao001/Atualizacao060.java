/*
 * Copies every PROCESSOANEXO row whose ANEXOASSINADO is not null into PROCESSOANEXOASSINATURA. The
 * INSERT names no target columns, so values land by position: IDPROCESSOANEXO fills both the new
 * key and the parent link, and TIPOCERTIFICADO goes into EMISSOR.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao060 extends AtualizacaoDeBancoBase {

    public Atualizacao060(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO PROCESSOANEXOASSINATURA ");
        sql.append(" SELECT IDPROCESSOANEXO, IDPROCESSOANEXO, CODIGO, ANEXOASSINADO, ASSINADOR, TIPOCERTIFICADO, INICIOVALIDADE, FIMVALIDADE, HASHANEXOASSINADO, ASSINATURA, IDUSUARIOCRIADOR, DATACRIACAO, IDUSUARIOATUALIZADOR, DATAATUALIZACAO, IDREGISTRORECEPCAO FROM PROCESSOANEXO WHERE ANEXOASSINADO IS NOT NULL ");
        executor.executar(sql);
    }

}
