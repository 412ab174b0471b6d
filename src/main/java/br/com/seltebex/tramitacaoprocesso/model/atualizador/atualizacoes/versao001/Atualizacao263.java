package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao263 extends AtualizacaoDeBancoBase{

    public Atualizacao263(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
    	StringBuilder sql = new StringBuilder();
    	
    	// Each column is dropped and then added again, which changes the size from 100 to 255. The
    	// values they held are discarded, and every existing row gets 'foo'.
    	sql.append(" ALTER TABLE modeloformulario DROP COLUMN titulo; ");
    	sql.append(" ALTER TABLE modeloformulario ADD COLUMN titulo varchar(255) NOT NULL DEFAULT 'foo'; ");
    	
    	sql.append(" ALTER TABLE modeloformpergunta DROP COLUMN descricao; ");
    	sql.append(" ALTER TABLE modeloformpergunta ADD COLUMN descricao varchar(255) NOT NULL DEFAULT 'foo'; ");
    	
    	sql.append(" ALTER TABLE modeloformperguntaopcao DROP COLUMN descricao; ");
    	sql.append(" ALTER TABLE modeloformperguntaopcao ADD COLUMN descricao varchar(255) NOT NULL DEFAULT 'foo'; ");
    	
    	executor.executar(sql);
    }

}
