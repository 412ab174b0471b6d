/*
 * Copies every row of LOCAL into LOCALREFSCP with one INSERT ... SELECT. It reuses IDLOCAL as
 * IDLOCALREFSCP, so ids already stored elsewhere can match rows in the new table.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao109 extends AtualizacaoDeBancoBase {

    public Atualizacao109(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // The two column lists are matched by position, so their order must stay aligned. The copy
        // fails if any row breaks LOCALREFSCP's NOT NULL or unique rules.
        sql.append(" INSERT INTO LOCALREFSCP (IDLOCALREFSCP, IDCLIENTE, CODIGO, LOCAL, ORGAO, UNIDADE, ATIVO, EXERCICIO, IDUSUARIOCRIADOR, DATACRIACAO, IDUSUARIOATUALIZADOR, DATAATUALIZACAO, IDREGISTRORECEPCAO, CODIGOLOCALEXERCICIO, CODIGOORGAO, CODIGOUNIDADE) ");
        sql.append(" SELECT IDLOCAL, IDCLIENTE, CODIGO, LOCAL, ORGAO, UNIDADE, ATIVO, EXERCICIO, IDUSUARIOCRIADOR, DATACRIACAO, IDUSUARIOATUALIZADOR, DATAATUALIZACAO, IDREGISTRORECEPCAO, CODIGOLOCALEXERCICIO, CODIGOORGAO, CODIGOUNIDADE FROM LOCAL ");

        executor.executar(sql);
    }

}
