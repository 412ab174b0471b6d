/*
 * Runs the pending database updates in order and records the schema version each one reaches.
 * atualizar gets the pending list, prints a banner whose version suffix comes from that list, and
 * reads the configuration once. It then hands each update, with a 1-based counter, to
 * processarAtualizacaoBanco, which opens a new JDBC connection for it. Each update runs processar
 * and commits, and then registrarAtualizacao stores its version number. An exception in any update
 * rolls back that connection and escapes as a RuntimeException, which ends the loop, so later
 * updates are not attempted.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador;

import br.com.seltebex.tramitacaoprocesso.AplicacaoTramitacaoProcessoBackend;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.ConexaoUtil;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.listar.ListadorDeAtualizacoesDeBanco;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.listar.ListagemDasAtualizacoes;
import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TramitacaoProcessoAtualizador {

	/**
	 * ==================================================
	 * O processamento de atualização do backend é iniciado aqui
	 * ==================================================
	 */
	public void atualizar() {
		// Shared by the start and end lines so both timestamps print in the same day/month/year
		// hour:minute:second form.
		SimpleDateFormat dataFmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date antes = new Date();

		System.out.println(" ----------------------------------------------------------------");
		System.out.println(" Iniciando o atualizador " + dataFmt.format(antes));
		// The listing is fetched before the banner because the banner's version suffix and the
		// progress total both come from it.
		ListagemDasAtualizacoes listagemDasAtualizacoes = new ListadorDeAtualizacoesDeBanco().listarAtualizacoesPendentes();
		System.out.println(
				" ---------------------------------------------------------------- \n" +
				"  ______                   _           _                         \n" +
				" |  ____|                 (_)         | |                        \n" +
				" | |__      __ _   _   _   _   _ __   | |   __ _   _ __     ___  \n" +
				" |  __|    / _` | | | | | | | | '_ \\  | |  / _` | | '_ \\   / _ \\ \n" +
				" | |____  | (_| | | |_| | | | | |_) | | | | (_| | | | | | | (_) |\n" +
				" |______|  \\__, |  \\__,_| |_| | .__/  |_|  \\__,_| |_| |_|  \\___/ \n" +
				" -------------|_|-------------|_|--------------------------------");
		// The printed version joins the application's commercial version with the last version
		// number, formatted by the listing.
		String versao = " Atualizador Tramitação de Processos v" + AplicacaoTramitacaoProcessoBackend.VERSAO_COMERCIAL + "." + listagemDasAtualizacoes.getUltimoNumeroVersaoFormatado();
		System.out.println(versao);
		System.out.println(" ----------------------------------------------------------------");

		// This size is the denominator of the "(current/total)" progress shown for each update.
		// With an empty list the loop below does nothing and only the timing lines print.
		Integer quantidadeDeAtualizacoesPendentes = listagemDasAtualizacoes.getAtualizacoesPendentes().size();
		System.out.println(" Existem " + quantidadeDeAtualizacoesPendentes + " atualizações pendentes");

		// The counter starts at 1, so with 3 pending updates the progress reads (1/3), (2/3),
		// (3/3).
		Integer atualizacaoAtual = 1;
		// Configuration is read once here and passed to every update, and each update builds its
		// own connection from it.
		ConfiguracaoDTO configuracao = new ConfiguracaoFactory().lerConfigProperties();
		for (AtualizacaoDeBancoBase atualizacao : listagemDasAtualizacoes.getAtualizacoesPendentes()) {
			processarAtualizacaoBanco(atualizacao, configuracao, quantidadeDeAtualizacoesPendentes, atualizacaoAtual);
			atualizacaoAtual++;
		}
		
		System.out.println(" ----------------------------------------------------------------");
		Date depois = new Date();
		// The millisecond difference is divided by 1000.00 to get fractional seconds. For example,
		// 1234 ms gives 1.234, which the "0.000" pattern prints as 1.234.
		Double duracaoEmSegundos = (depois.getTime() - antes.getTime()) / 1000.00;
		DecimalFormat segundoFmt = new DecimalFormat("0.000");
		System.out.println(" Finalizando o atualizador " + dataFmt.format(new Date()) + " (Duração: " + segundoFmt.format(duracaoEmSegundos) + " segundos)");
		System.out.println(" ----------------------------------------------------------------");

	}

	/**
	 * Gives each update its own connection, which try-with-resources closes whether the update
	 * succeeds or fails. The counters are used only for the progress text.
	 */
	private void processarAtualizacaoBanco(AtualizacaoDeBancoBase atualizacao, ConfiguracaoDTO configuracao, Integer quantidadeDeAtualizacoesPendentes, Integer atualizacaoAtual) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(configuracao)) {
			Long antes = new Date().getTime();
			try {
				// print without a newline leaves the line open, so the " OK!" text or the error
				// handling below finishes it.
				System.out.print(" Processando: " + atualizacao.getDescricao() + " (" + atualizacaoAtual + "/" + quantidadeDeAtualizacoesPendentes + ")");
				// The connection must be attached before processar, because the update runs its
				// statements through it.
				atualizacao.setConexao(conexao);
				atualizacao.processar();
				// The update's work is committed before its version is recorded. If
				// registrarAtualizacao then throws, the catch below still reports this update as
				// failed, even though its changes are already committed.
				conexao.commit();
				registrarAtualizacao(atualizacao.getVersaoDaAtualizacao(), conexao);
				System.out.println(" OK! (em " + formataTempoExecucao(new Date().getTime() - antes) + ")");
			} catch (Exception e) {
				// Ends the open progress line so the exception output starts on a line of its own.
				System.out.println(" ");
				try {
					conexao.rollback();
				} catch (SQLException e1) {
					// If the rollback itself fails, its message is thrown with the original update
					// exception attached as the cause.
					throw new RuntimeException(e1.getMessage(), e);
				}
				// The update's description goes into the message so the failing step can be
				// identified. The original exception is kept as the cause.
				throw new RuntimeException("Problemas na atualização do banco de dados:\n" + atualizacao.getDescricao(), e);
			}
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Records the version in two separately committed steps. The first sets NUMEROVERSAOBANCO on
	 * the single row with IDVERSAO = 1, and the second appends a history row. If the insert fails,
	 * the version row stays updated.
	 */
	private void registrarAtualizacao(Double numeroVersaoBanco, Connection conexao) {
		String sqlRegistrarVersao = " UPDATE VERSAO_TRAMITACAO_PROCESSO SET NUMEROVERSAOBANCO = ? WHERE IDVERSAO = 1 ";
		try (PreparedStatement prep = conexao.prepareStatement(sqlRegistrarVersao.toString())) {
			try {
				prep.setDouble(1, numeroVersaoBanco);
				prep.executeUpdate();
				conexao.commit();
			} catch (SQLException e) {
				conexao.rollback();
				throw new RuntimeException(e.getMessage());
			}
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The history time is taken when registration runs, after the update has already
		// committed.
		Timestamp timestampAtualizacao = new Timestamp(new Date().getTime());
		// The history key is a random UUID built in Java and placed straight into the SQL text.
		// The version and the timestamp are bound as parameters 1 and 2.
		String sqlRegistrarHistorico = " INSERT INTO VERSAO_HISTORICO(IDVERSAOHISTORICO, NUMEROVERSAOBANCO, QUANDO) VALUES ('" + UUID.randomUUID().toString() + "' , ? , ?) ";
		try (PreparedStatement prep = conexao.prepareStatement(sqlRegistrarHistorico.toString())) {
			try {
				prep.setDouble(1, numeroVersaoBanco);
				prep.setTimestamp(2, timestampAtualizacao);
				prep.executeUpdate();
				conexao.commit();
			} catch (SQLException e) {
				conexao.rollback();
				throw new RuntimeException(e.getMessage());
			}
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses whole-unit integer division, so remainders are dropped. For example, 850 gives "850
	 * ms", 2500 gives "2 segundos" (below 60000), and 125000 gives "2 minutos".
	 */
	private String formataTempoExecucao(Long tempoDeExecucaoEmMilis) {
		if (tempoDeExecucaoEmMilis < 1000) {
			return tempoDeExecucaoEmMilis + " ms";
		} else if (tempoDeExecucaoEmMilis < 60 * 1000) {
			return tempoDeExecucaoEmMilis / 1000 + " segundos";
		}
		return tempoDeExecucaoEmMilis / 60000 + " minutos";
	}

}
