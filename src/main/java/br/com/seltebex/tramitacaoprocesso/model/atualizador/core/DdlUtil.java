/*
 * Builds database-specific DDL, choosing Postgres or Oracle syntax from the TpSgdbType given at
 * construction. The type getters return fragments for callers to splice into their own SQL. The
 * ALTER helpers build a statement and pass it to the executor, and the NOT NULL helper first
 * counts nulls over the JDBC connection. An unexpected type throws
 * TramitacaoProcessoConfigurationException, and a null tpSgdb fails with NullPointerException at
 * the first equals call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.TramitacaoProcessoExecutor;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoConfigurationException;
import br.com.seltebex.utils.configuracao.TpSgdbType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DdlUtil {

	private static final Logger log = LoggerFactory.getLogger(DdlUtil.class);

	private static final String ALTER_TABLE = " ALTER TABLE ";

	/**
	 * Only validarSePodeSerNotNull uses this, for its count query; all DDL goes through executor
	 * instead.
	 */
	private final Connection conexao;
	private final TramitacaoProcessoExecutor executor;
	private final TpSgdbType tpSgdb;

	public DdlUtil(Connection conexao, TramitacaoProcessoExecutor executor, TpSgdbType tpSgdb) {
		this.conexao = conexao;
		this.executor = executor;
		this.tpSgdb = tpSgdb;
	}

	/**
	 * Works only on Postgres; any other type, Oracle included, throws. The table and column names
	 * are used as given, not upper-cased.
	 */
	public void dropColumn(String tabela, String campo) {
		final var sql = new StringBuilder();
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL)) {
			sql.append(ALTER_TABLE + tabela + " DROP COLUMN " + campo + ";");
			executor.executar(sql);
		} else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}
	
	/**
	 * Fragments are padded with spaces on both sides, so they can sit directly between a column
	 * name and a constraint.
	 */
	public String getBlob() {
		if(tpSgdb.equals(TpSgdbType.POSTGRESQL))
			return " OID ";
		else if(tpSgdb.equals(TpSgdbType.ORACLE))
			return " BLOB ";
		else 
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}

	public String getText() {
		if(tpSgdb.equals(TpSgdbType.POSTGRESQL))
			return " TEXT ";
		else if(tpSgdb.equals(TpSgdbType.ORACLE))
			return " CLOB ";
		else 
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}

	public String getUUID() {
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL))
			return " VARCHAR(36) ";
		else if (tpSgdb.equals(TpSgdbType.ORACLE))
			return " VARCHAR(36) ";
		else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}

	/**
	 * Accepts Firebird, as getInteger does, while the other type getters throw for it. Only a
	 * leading space is added: getVarchar(100) gives " VARCHAR(100)" on Postgres and "
	 * VARCHAR2(100)" on Oracle, so the caller supplies the space that follows.
	 */
	public String getVarchar(int length) {
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL) || tpSgdb.equals(TpSgdbType.FIREBIRD))
			return String.format(" VARCHAR(%d)", length);
		else if (tpSgdb.equals(TpSgdbType.ORACLE))
			return String.format(" VARCHAR2(%d)", length);
		else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}

	public String getInteger() {
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL) || tpSgdb.equals(TpSgdbType.FIREBIRD))
			return " INTEGER ";
		else if (tpSgdb.equals(TpSgdbType.ORACLE))
			return " NUMBER(10) ";
		else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}

	public String getDate() {
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL))
			return " DATE ";
		else if (tpSgdb.equals(TpSgdbType.ORACLE))
			return " DATE ";
		else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}

	/**
	 * Oracle's DATE also stores the time of day, so it serves here where Postgres needs TIMESTAMP.
	 */
	public String getDateTime() {
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL))
			return " TIMESTAMP ";
		else if (tpSgdb.equals(TpSgdbType.ORACLE))
			return " DATE ";
		else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}

	public String getSimNao() {
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL))
			return " VARCHAR(1) ";
		else if (tpSgdb.equals(TpSgdbType.ORACLE))
			return " VARCHAR(1) ";
		else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));
	}

	public void setarCampoComoNaoNulo(String tabela, String campo) {
		// The null count runs first, so nulls in the column stop the update with a clear error
		// before any ALTER is sent.
		validarSePodeSerNotNull(tabela, campo);

		final var sql = new StringBuilder();

		if(tpSgdb.equals(TpSgdbType.POSTGRESQL)) {
			sql.append(ALTER_TABLE + tabela.toUpperCase() + " ALTER COLUMN " + campo.toUpperCase() + " SET NOT NULL; ");
		} else if(tpSgdb.equals(TpSgdbType.ORACLE)) {
			sql.append(ALTER_TABLE + tabela.toUpperCase() + " MODIFY ( " + campo.toUpperCase() + " NOT NULL) ");
		} else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));

		executor.executar(sql);
	}

	public void setarCampoComoPermiteNulo(String tabela, String campo) {
		final var sql = new StringBuilder();

		if(tpSgdb.equals(TpSgdbType.POSTGRESQL)) {
			sql.append(ALTER_TABLE + tabela.toUpperCase() + " ALTER COLUMN " + campo.toUpperCase() + " DROP NOT NULL; ");
		} else if(tpSgdb.equals(TpSgdbType.ORACLE)) {
			sql.append(ALTER_TABLE + tabela.toUpperCase() + " MODIFY ( " + campo.toUpperCase() + " NULL) ");
		} else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));

		executor.executar(sql);
	}

	/**
	 * Counts the rows where the column is null, running on conexao and using the table and column
	 * names as given. If the query returns no row, the count stays null and the check passes. Any
	 * SQLException is wrapped in TramitacaoProcessoConfigurationException.
	 */
	private void validarSePodeSerNotNull(String tabela, String campo) {
		Long contagemDeNulos = null;

		var sql = new StringBuilder();
		sql.append(" SELECT COUNT(*) FROM " + tabela + " WHERE " + campo + " IS NULL ");

		try (final PreparedStatement prep = conexao.prepareStatement(sql.toString())) {
			try (final ResultSet res = prep.executeQuery()) {
				if (res.next())
					contagemDeNulos = res.getLong(1);
			}
		} catch (SQLException e) {
			throw new TramitacaoProcessoConfigurationException(e);
		}

		// For example, a count of 3 logs and throws "Impossível tornar T.C não nulo..."; a count
		// of 0 lets the caller go on to its ALTER.
		if (contagemDeNulos != null && contagemDeNulos > 0) {
			String erro = "Impossível tornar " + tabela.toUpperCase() + "." + campo.toUpperCase()
				+ " não nulo: há valores nulos no campo";
			log.error(erro);
			throw new TramitacaoProcessoConfigurationException(erro);
		}
	}

	/**
	 * This and ehBancoOracle both return false for any other type, so the update classes' dialect
	 * blocks append nothing on such a database.
	 */
	public boolean ehBancoPostgres() {
		return tpSgdb.equals(TpSgdbType.POSTGRESQL);
	}

	public boolean ehBancoOracle() {
		return tpSgdb.equals(TpSgdbType.ORACLE);
	}

	/**
	 * Returns the word that follows ADD in add-column SQL that callers build themselves: Postgres
	 * writes ADD COLUMN name, Oracle writes ADD name.
	 */
	public String getAddColumn() {
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL))
			return " COLUMN ";
		else if (tpSgdb.equals(TpSgdbType.ORACLE))
			return " ";
		else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));

	}

	/**
	 * The data type is upper-cased too. For example, addColumn("pessoa", "nome", getVarchar(50))
	 * on Oracle yields " ALTER TABLE PESSOA ADD NOME  VARCHAR2(50)", with a double space before
	 * the type.
	 */
	public void addColumn(String tabela, String coluna, String dataType) {
		final var sql = new StringBuilder();
		if (tpSgdb.equals(TpSgdbType.POSTGRESQL))
			sql.append(ALTER_TABLE + tabela.toUpperCase() + " ADD COLUMN " + coluna.toUpperCase() + " " + dataType.toUpperCase());
		else if (tpSgdb.equals(TpSgdbType.ORACLE))
			sql.append(ALTER_TABLE + tabela.toUpperCase() + " ADD " + coluna.toUpperCase() + " " + dataType.toUpperCase());
		else
			throw new TramitacaoProcessoConfigurationException(sgbdInesperado(tpSgdb));

		executor.executar(sql);
	}

	private String sgbdInesperado(TpSgdbType tpSgdb) {
		return "SGBD inesperado: [" + tpSgdb + "]";
	}

	/**
	 * Does not depend on the database type. notNull(true) gives " NOT NULL , " for a column that
	 * another column follows, and notNull(false) gives " NOT NULL " for the last column.
	 */
	public String notNull(boolean adicionarVirgula) {
		return new StringBuilder()
				.append(" NOT NULL ")
				.append(adicionarVirgula ? ", " : "")
				.toString();
	}
}
