package br.com.seltebex.tramitacaoprocesso.model.utilitarios;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Classe com métodos para buscar e manipular dados no banco com ou sem transação há abertura e
 * gerenciamento automático da conexão e da transação.
 *
 */
public final class ExecutorTransacaoBanco {

    /**
     * Holds only static helpers.
     */
    private ExecutorTransacaoBanco(){
    }

    /**
     * Executa um método com uma conexão ao banco de dados sem transação. Gerencia a criação e o
     * fechamento automático da conexão com o banco de dados.
     *
     * @param sessao
     *            {@link UsuarioLogado} usuário autenticado para comprovação de acesso ao banco
     * @param operacao
     *            método a ser executado
     *
     * @return {@link T} Resultado após execução do método.
     *
     */
    public static <T> T buscarSemTransacao(final UsuarioLogado sessao,
                                           final Function<Conexao, T> operacao) {

        return buscarSemTransacao(sessao, operacao, false);
    }

    /**
     * Executa um método com uma conexão ao banco de dados sem transação, no banco 2. Gerencia a
     * criação e o fechamento automático da conexão com o banco de dados.
     *
     * @param sessao
     *            {@link UsuarioLogado} usuário autenticado para comprovação de acesso ao banco
     * @param operacao
     *            método a ser executado
     *
     * @return {@link T} Resultado após execução do método.
     */
    public static <T> T buscarSemTransacaoBanco2(final UsuarioLogado sessao,
                                                 final Function<Conexao, T> operacao) {

        return buscarSemTransacao(sessao, operacao, true);
    }

    private static <T> T buscarSemTransacao(final UsuarioLogado sessao,
                                            final Function<Conexao, T> operacao,
                                            final boolean banco2) {

        // try-with-resources closes the connection whether the operation returns or throws.
        try (Conexao conexao = new Conexao(sessao, banco2)) {

            return operacao.apply(conexao);
        }
    }

    /**
     * Executa um método sem transação, utilizando uma conexão já estabelecida com o banco de dados.
     *
     * @param conexao
     *            {@link Conexao} conexão com o banco de dados.
     * @param operacao
     *            método a ser executado
     *
     * @return {@link T} Resultado após execução do método.
     *
     */
    public static <T> T buscarSemTransacao(final Conexao conexao,
                                           final Supplier<T> operacao) {

        // Uses the caller's connection as is. It is neither opened nor closed here.
        if (conexao == null) {
            throw new TramitacaoProcessoBusinessException("Conexao deve ser válida.");
        }

        return operacao.get();
    }

    /**
     * Executa um método com uma conexão ao banco de dados, em nova transação.
     * Gerencia a criação e o fechamento automático da conexão com o banco de dados.
     *
     * @param operacao método a ser executado
     *
     * @return {@link T} Resultado após execução do método.
     *
     */
    public static <T> T executarComNovaTransacao(final UsuarioLogado sessao,
                                                 final Function<Conexao, T> operacao) {

        return executarComNovaTransacao(sessao, operacao, false);
    }

    /**
     * Executa um método com uma conexão ao banco de dados, em nova transação, no banco 2.
     * Gerencia a criação e o fechamento automático da conexão com o banco de dados.
     *
     * @param operacao método a ser executado
     *
     * @return {@link T} Resultado após execução do método.
     *
     */
    public static <T> T executarComNovaTransacaoBanco2(final UsuarioLogado sessao,
                                                       final Function<Conexao, T> operacao) {

        return executarComNovaTransacao(sessao, operacao, true);
    }

    private static <T> T executarComNovaTransacao(final UsuarioLogado sessao, final Function<Conexao, T> operacao,
        final boolean banco2) {

        try (Conexao conexao = new Conexao(sessao, banco2)) {

            // The transaction is opened before the operation, so everything it does falls inside
            // one unit.
            conexao.beginTransaction();

            try {
                // The commit sits inside the try, so a failing commit is also rolled back and
                // rethrown.
                T resultado = operacao.apply(conexao);
                conexao.commitTransaction();
                return resultado;
            } catch (RuntimeException e) {
                conexao.rollbackTransaction();
                throw e;
            }
        }
    }

    /**
     * Executa um método utilizando uma conexão já aberta com transação ativa, sem commit.
     *
     * @param conexao  {@link Conexao} conexão com o banco de dados.
     * @param operacao método a ser executado 
     *
     * @return {@link T} Resultado após execução do método.
     */
    public static <T> T executarComTransacaoJaAberta(final Conexao conexao, final Supplier<T> operacao) {

        return executarComTransacaoJaAberta(conexao, operacao, false);
    }

    /**
     * Executa um método utilizando uma conexão já aberta com transação ativa.
     *
     * @param conexao  {@link Conexao} conexão com o banco de dados.
     * @param operacao método a ser executado 
     * @param commit  se deve efetuar commit após a execução
     *
     * @return {@link T} Resultado após execução do método.
     */
    public static <T> T executarComTransacaoJaAberta(final Conexao conexao, final Supplier<T> operacao, boolean commit) {

        // Refuses a null connection or one without an active transaction. The operation is then
        // never run.
        if (conexao != null && conexao.transacaoEstaAtiva()) {

            try {
                T resultado = operacao.get();
                // Without commit the transaction stays open, and committing it is the caller's
                // job. A failure still rolls it back.
                if (commit) {
                    conexao.commitTransaction();
                }
                return resultado;
            } catch (RuntimeException e) {
                conexao.rollbackTransaction();
                throw e;
            }
        }

        throw new TramitacaoProcessoBusinessException("Conexao deve ser válida e com transação aberta.");
    }
    
    /**
     * A failed commit is rolled back before rethrowing. The connection must not be null.
     */
    public static void commit(final Conexao conexao) {
		try {
			conexao.commitTransaction();
		} catch (RuntimeException e) {
			conexao.rollbackTransaction();
			throw e;
		}
    }

}
