package br.com.seltebex.tramitacaoprocesso.model.atualizador.core;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Like a java.util.function.Function, but it throws SQLException.
 * 
 * @param <T> Tipo de saída do mapeamento.
 */
@FunctionalInterface
public interface SqlMapper<T> {
    /**
     * Creates an T object from the given ResultSet object.
     * 
     * @param resultSet A ResultSet to extract an object from.
     * @return a new T
     * @throws SQLException SQL errors getting data.
     */
    T map(ResultSet resultSet) throws SQLException;
}
