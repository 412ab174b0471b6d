package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao263 extends AtualizacaoDeBancoBase{

    public Atualizacao263(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
    	StringBuilder sql = new StringBuilder();
    	
    	// Each column has its type altered, which changes the size from 100 to 255, and gets the
    	// default 'foo'. The values they hold are kept.
    	sql.append(" ALTER TABLE modeloformulario ALTER COLUMN titulo TYPE varchar(255), ALTER COLUMN titulo SET DEFAULT 'foo'; ");
    	
    	sql.append(" ALTER TABLE modeloformpergunta ALTER COLUMN descricao TYPE varchar(255), ALTER COLUMN descricao SET DEFAULT 'foo'; ");
    	
    	sql.append(" ALTER TABLE modeloformperguntaopcao ALTER COLUMN descricao TYPE varchar(255), ALTER COLUMN descricao SET DEFAULT 'foo'; ");
    	
    	executor.executar(sql);
    }

}
