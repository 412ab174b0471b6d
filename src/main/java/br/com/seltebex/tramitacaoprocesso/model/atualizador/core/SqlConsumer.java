package br.com.seltebex.tramitacaoprocesso.model.atualizador.core;

import java.sql.SQLException;

/**
 * Consumer que pode lançar SQLException.
 */
@FunctionalInterface
public interface SqlConsumer<T> {
	/**
	 * Lets lambdas doing JDBC work throw SQLException without wrapping it.
	 */
	void accept(T t) throws SQLException;
}
