/*
 * Runs SQL on the one connection given at construction and wraps any failure in RuntimeException.
 * A StringBuilder is split on semicolons and sent as one JDBC batch, while a String runs as a
 * single update. Prepared batches are filled by a caller-supplied consumer, and queries map each
 * row through a mapper into a list. Each call closes its statement but leaves the connection open.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.SqlConsumer;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.SqlMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TramitacaoProcessoExecutor {
	private static final Logger log = LoggerFactory.getLogger(TramitacaoProcessoExecutor.class);

	private final Connection conexao;

	public TramitacaoProcessoExecutor(Connection conexao) {
		this.conexao = conexao;
	}

	public void executar(StringBuilder sql) {
		executaAtualizacaoEmLote(sql);
	}

	/**
	 * Converting to String sends the whole text as one statement, semicolons included, instead of
	 * splitting it into a batch.
	 */
	public void executarSemPontoVirgula(StringBuilder sql) {
		executar(sql.toString());
	}

	public void executar(String sql) {
		try {
			try (Statement stmt = conexao.createStatement()) {
				stmt.executeUpdate(sql);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Any call to equals throws, while hashCode keeps the identity hash.
		throw new RuntimeException(
				TramitacaoProcessoExecutor.class.getName() + " não tem método equals(obj), você nao queria dizer \"executar()\"?");
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	private void executaAtualizacaoEmLote(StringBuilder sql) {
		try {
			try (Statement stmt = conexao.createStatement()) {

				// Blank pieces, such as the empty text after a trailing ';', are skipped so no
				// empty statement is batched.
				String[] sqlArray = sql.toString().split(";");
				for (String s : sqlArray) {
					if (!s.trim().equals("")) {
						stmt.addBatch(s + " ");
					}
				}
				stmt.executeBatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void executarEmBatch(String sql, SqlConsumer<PreparedStatement> consumer) {
		try {
			try (PreparedStatement ps = conexao.prepareStatement(sql)) {
				// The consumer sets parameters and adds each batch entry, and executeBatch then
				// runs all of them together.
				consumer.accept(ps);
				ps.executeBatch();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	public <T extends Object> List<T> selecionarLista(String sql, SqlMapper<T> mapper) {
		try {
			try (Statement stmt = conexao.createStatement()) {

				try (ResultSet rs = stmt.executeQuery(sql)) {
					List<T> result = new ArrayList<>();
					while (rs.next()) {
						result.add(mapper.map(rs));
					}
					return result;
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

}
