/*
 * Queries and saves the records used for e-mail syncing, all through one shared Conexao: people,
 * their sync logs and a second person table, PessoaScpModel. The pending query returns external
 * people with tramitar N that have no sync log yet. Writing a log with gravarLogSincronizacao is
 * therefore what takes a person off that list. A matching PessoaScpModel is looked up by person
 * code and is returned only when its own update date is older; it can then be saved back with
 * atualizarEmailSCP.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.logsincronizacaoemail.LogSincronizacaoEmailModel;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SincronizadorEmailDAO {

  private final Conexao conexao;

  public List<PessoaModel> buscarAssinantesPendentesDeSincronizacaoDeEmail() {
    // The LEFT JOIN combined with "log.pessoa IS NULL" keeps only people with no log row, so a
    // person with one or more logs is left out.
    return conexao.buscar(
        new ConsultaComParametros()
            .concatenar(" SELECT pessoa ")
            .concatenar(" FROM PessoaModel pessoa ")
            .concatenar(" LEFT JOIN LogSincronizacaoEmailModel log ON log.pessoa = pessoa ")
            .concatenar(" WHERE pessoa.externo = :externo ")
            .concatenar(" AND pessoa.tramitar = :tramitar ")
            .concatenar(" AND log.pessoa IS NULL ")
            .adicionarParametro("externo", Boolean.TRUE)
            .adicionarParametro("tramitar", SimNao.N));
  }

  public LogSincronizacaoEmailModel gravarLogSincronizacao(LogSincronizacaoEmailModel logModel) {
    return conexao.inserir(logModel);
  }

  /**
   * Empty when no row has the same code, or when that row's dataAtualizacao is equal to or later
   * than the given person's. Because the test is a strict "<", equal timestamps are not returned.
   */
  public Optional<PessoaScpModel> buscarPessoaScpParaAtualizarEmail(PessoaModel pessoaAtualizacao) {
    PessoaScpModel resultado =
        conexao.buscarResultadoUnico(
            new ConsultaComParametros()
                .concatenar(" SELECT pessoa ")
                .concatenar(" FROM PessoaScpModel pessoa ")
                .concatenar(" WHERE pessoa.dataAtualizacao < :dataEProcessos ")
                .concatenar(" AND pessoa.codPessoa = :codigo ")
                .adicionarParametro("dataEProcessos", pessoaAtualizacao.getDataAtualizacao())
                .adicionarParametro("codigo", pessoaAtualizacao.getCodigo()));
    // A null single result is wrapped as an empty Optional rather than returned as null.
    return Optional.ofNullable(resultado);
  }

  public PessoaScpModel atualizarEmailSCP(PessoaScpModel pessoaScp) {
    return conexao.atualizar(pessoaScp);
  }

}
