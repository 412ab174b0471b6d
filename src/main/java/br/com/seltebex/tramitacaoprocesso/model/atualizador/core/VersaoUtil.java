package br.com.seltebex.tramitacaoprocesso.model.atualizador.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class VersaoUtil {

	/**
	 * Busca no banco a versão atual da TRAMITACAOPROCESSO
	 *
	 * @return se encontrar no banco, a versao, se não retorna zero, ou seja, o banco não existe
	 */
	public double buscarVersaoDoBanco() {
		// Opens and closes its own connection; nothing here shares the updater's connection.
		final var sql = new StringBuilder();

		sql.append(" SELECT NUMEROVERSAOBANCO FROM VERSAO_TRAMITACAO_PROCESSO WHERE IDVERSAO = 1 ");

		try (final Connection conn = new ConexaoUtil().pegarNovaConexaoJdbc();
				final PreparedStatement prep = conn.prepareStatement(sql.toString());) {

			// The ResultSet is not in the try, but closing the statement closes it.
			final ResultSet res = prep.executeQuery();
			if (res.next()) {
				var versaoBancoStr = res.getString("NUMEROVERSAOBANCO");
				// The version is stored as text; a non-numeric value throws NumberFormatException,
				// a null throws NullPointerException.
				return Double.parseDouble(versaoBancoStr);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Zero means no row with IDVERSAO = 1, read as a database not yet created.
		return 0;
	}
}
