/*
 * Fills the IDFORMATOARQUIVO column of TIPOARQUIVO by mapping each text value of FORMATOACEITO to
 * an integer code, sending five UPDATE statements as one string.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao165 extends AtualizacaoDeBancoBase {

	public Atualizacao165(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();
		
		sql.append(" UPDATE TIPOARQUIVO SET IDFORMATOARQUIVO = 0 WHERE FORMATOACEITO = 'JPEG'; ");
		sql.append(" UPDATE TIPOARQUIVO SET IDFORMATOARQUIVO = 1 WHERE FORMATOACEITO = 'JPG'; ");
		sql.append(" UPDATE TIPOARQUIVO SET IDFORMATOARQUIVO = 2 WHERE FORMATOACEITO = 'PDF'; ");
		sql.append(" UPDATE TIPOARQUIVO SET IDFORMATOARQUIVO = 3 WHERE FORMATOACEITO = 'PNG'; ");
		sql.append(" UPDATE TIPOARQUIVO SET IDFORMATOARQUIVO = 4 WHERE FORMATOACEITO = 'TODOS_FORMATOS'; ");
		
		executor.executar(sql);
	}
	
}
