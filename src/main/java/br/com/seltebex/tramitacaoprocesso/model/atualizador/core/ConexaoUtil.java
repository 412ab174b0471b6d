/*
 * Opens JDBC connections from a ConfiguracaoDTO, which is read from the configuration properties
 * when the caller gives none. The driver class is loaded for Postgres or Oracle. The connection is
 * then opened through DriverManager with user, password and a UTF-8 charSet property, and is
 * returned with auto-commit off.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core;

import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.configuracao.TpSgdbType;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConexaoUtil {

	private static final String ORG_POSTGRESQL_DRIVER = "org.postgresql.Driver";

	private static final String ORG_ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";

	public Connection pegarNovaConexaoJdbc() {
		ConfiguracaoDTO parametros = new ConfiguracaoFactory().lerConfigProperties();
		return pegarNovaConexaoJdbc(parametros);
	}

	public Connection pegarNovaConexaoJdbc(ConfiguracaoDTO configuracao) {
		Connection conexao = null;

		Properties connectionProps = new Properties();
		connectionProps.put("user", configuracao.getBdUsuario());
		connectionProps.put("password", configuracao.getBdSenha());
		connectionProps.put("charSet", StandardCharsets.UTF_8.name());

		// Other database types skip explicit driver loading and rely on DriverManager finding a
		// registered driver that accepts the URL.
		if (TpSgdbType.POSTGRESQL.equals(configuracao.getTpSgdb())) {
			try {
				Class.forName(ORG_POSTGRESQL_DRIVER);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("Classe: org.postgresql.Driver não encontrada");
			}
		} else if (TpSgdbType.ORACLE.equals(configuracao.getTpSgdb())) {
			try {
				Class.forName(ORG_ORACLE_DRIVER);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("Classe: oracle.jdbc.driver.OracleDriver não encontrada");
			}
		}

		try {
			conexao = DriverManager.getConnection(configuracao.getBdUrl(), connectionProps);
			// With auto-commit off, the caller must commit or roll back and then close the
			// connection. Any SQLException from opening the connection or from this call becomes a
			// RuntimeException with a fixed message.
			conexao.setAutoCommit(false);
		} catch (SQLException e) {
			throw new RuntimeException("Erro ao tentar estabelecer uma conexão com o banco");
		}

		return conexao;
	}
}
