package br.com.seltebex.tramitacaoprocesso;

import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/** Plain JDBC on the databases of tramitacaoprocesso.properties, for the rows a test lays down. */
public final class BancoDeTeste {

	private BancoDeTeste() {
	}

	/** Database 1 with "", database 2 (SCP) with "2". */
	public static Connection conectar(String sufixo) throws Exception {
		Properties p = ConfiguracaoFactory.lerPropriedades();
		return DriverManager.getConnection(p.getProperty("bdUrl" + sufixo), p.getProperty("bdUsuario" + sufixo), p.getProperty("bdSenha" + sufixo));
	}

	public static int executar(Connection c, String sql, Object... valores) throws Exception {
		try (PreparedStatement ps = preparar(c, sql, valores)) {
			return ps.executeUpdate();
		}
	}

	/** The first row's first two columns as text, or null without a row. */
	public static String[] linha(Connection c, String sql, Object... valores) throws Exception {
		try (PreparedStatement ps = preparar(c, sql, valores); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? new String[] { rs.getString(1), rs.getMetaData().getColumnCount() > 1 ? rs.getString(2) : null } : null;
		}
	}

	private static PreparedStatement preparar(Connection c, String sql, Object... valores) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < valores.length; i++) {
			ps.setObject(i + 1, valores[i]);
		}
		return ps;
	}
}
