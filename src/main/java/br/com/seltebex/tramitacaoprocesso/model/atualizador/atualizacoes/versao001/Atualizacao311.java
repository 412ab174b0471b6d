package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao311 extends AtualizacaoDeBancoBase {

    public Atualizacao311(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO mesavirtualgaveta( ");
        sql.append("   idmesavirtualgaveta, nome, tiporegistro, idusuariocriador, datacriacao, cor) ");
        sql.append("   VALUES ('d8e42d6b-797f-4fcf-82c5-401552f1ccf6', 'Todos', 'TODOS', 'd083dd62-bf93-4638-9a04-fff38aea924d', '2022-11-29 00:00:00', '#3366ff'); ");
        // The second row points at the first through idmesavirtualgaveta, so the first insert must
        // stay ahead of it. Both rows leave out the update columns relaxed in Atualizacao304, and
        // the first also leaves out IDCLIENTE, which Atualizacao310 relaxed.
        sql.append(" INSERT INTO mesavirtualpasta( ");
        sql.append("   idmesavirtualpasta, nome, idmesavirtualgaveta, idusuariocriador, datacriacao, cor) ");
        sql.append("   VALUES ('5f58825f-d6de-40c2-8e55-28aa72bcfe9b', 'Todos', 'd8e42d6b-797f-4fcf-82c5-401552f1ccf6', 'd083dd62-bf93-4638-9a04-fff38aea924d', '2022-11-29 00:00:00', '#3366ff'); ");
        executor.executar(sql);
    }

}
