/*
 * Base for one database update step: a subclass implements processar(), and the version given to
 * the constructor identifies and orders it. The database type is read from configuration at
 * construction. setConexao must be called before processar, because it builds the executor and DDL
 * helper on that connection.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.DdlUtil;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.configuracao.TpSgdbType;

import java.sql.Connection;
import java.text.DecimalFormat;

public abstract class AtualizacaoDeBancoBase {
	private final Double versaoDaAtualizacao;
	private final TpSgdbType TP_SGDB_TYPE;

	protected Connection conexao;
	protected TramitacaoProcessoExecutor executor;
	protected DdlUtil ddlUtil;

	public AtualizacaoDeBancoBase(Double versaoDaAtualizacao) {
		TP_SGDB_TYPE = new ConfiguracaoFactory().lerConfigProperties().getTpSgdb();
		this.versaoDaAtualizacao = versaoDaAtualizacao;
	}

	/**
	 * Este metodo que implementa a atualização do banco.
	 * 
	 */
	public abstract void processar();

	public double getVersaoDaAtualizacao() {
		return versaoDaAtualizacao;
	}

	public String getVersaoDaAtualizacaoFormatada() {
		DecimalFormat fmt = new DecimalFormat("0.000");
		// DecimalFormat follows the default locale, so a comma decimal separator is swapped for a
		// dot; e.g. 1.5 becomes "1.500".
		return fmt.format(versaoDaAtualizacao).replace(",", ".");
	}

	public String getDescricao() {
		return getVersaoDaAtualizacaoFormatada();
	}

	public void setConexao(Connection conexao) {
		this.conexao = conexao;
		instanciarFerramentas();
	}

	private void instanciarFerramentas() {
		executor = new TramitacaoProcessoExecutor(conexao);
		ddlUtil = new DdlUtil(conexao, executor, TP_SGDB_TYPE);
	}

}
