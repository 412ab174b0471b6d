/*
 * Builds the detailed locals report, listing each local with the people linked to it and their
 * role. gerarRelatorio first loads the local-person links that match the filter and the
 * active-locals flag. It then fetches person records for those people and joins both lists on the
 * person code into LocalPessoaRelatorioDTO rows, sorted by local code and then role. It hands the
 * rows to the inherited format dispatch. Checked failures from any step are logged and rethrown as
 * a business exception naming the format.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio.local;

import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpFormatoExportarRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ListJoiner;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.LocalPessoaRelatorioDTO;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaLocalDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import jakarta.servlet.http.HttpServletResponse;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The bean name is the LOCAL category prefix "localRelatorio" followed by the DETALHADO constant
 * name.
 */
@Service("localRelatorioDETALHADO")
public class LocalRelatorioDetalhadoControlador extends LocalRelatorioControladorTemplate<LocalPessoaRelatorioDTO> implements UsuarioLogadoResolver {

   private static final Logger log = LoggerFactory.getLogger(LocalRelatorioDetalhadoControlador.class);
   final TramitacaoProcessoSessaoJwt usuarioConexao;
   private final PessoaControlador pessoaControlador;
   final RelatorioControlador relatorioControlador;
   final BrasaoControlador brasaoControlador;

   @Override
   public void gerarRelatorio(TpFormatoExportarRelatorio formato, ParamsPaginacaoLocalDTO params, HttpServletResponse response) {
      try {
         List<LocalTramitacaoPessoaModel> localPessoas = pesquisarLocaisPessoa(params.comFilterConverter().getFilter(), params.getSomenteLocaisAtivos());
         // The second query depends on the codes from the first, so the two lookups must run in
         // this order.
         List<PessoaScpModel> pessoaScpLista = buscarDadosPessoas(localPessoas);
         List<LocalPessoaRelatorioDTO> dataSource = montarDataSource(localPessoas, pessoaScpLista);
         gerarRelatorioPorFormato(formato, dataSource, response);
      } catch (IOException | ReflectiveOperationException | IntrospectionException e) {
         log.error(e.getMessage(), e);
         throw new TramitacaoProcessoBusinessException(String.format("Erro ao gerar relatório %s", formato));
      }
   }

   private List<LocalPessoaRelatorioDTO> montarDataSource(List<LocalTramitacaoPessoaModel> localPessoa, List<PessoaScpModel> pessoaScp) {
      // Both lists are keyed on the person code: the link's nested pessoa code on one side and
      // codPessoa on the other. LocalPessoaRelatorioDTO.from builds each joined row.
      return ListJoiner.<LocalTramitacaoPessoaModel, PessoaScpModel, LocalPessoaRelatorioDTO, Integer>builder()
          .fromA(localPessoa, lp -> lp.getPessoa().getCodigo())
          .joinB(pessoaScp, PessoaScpModel::getCodPessoa)
          .mapper(LocalPessoaRelatorioDTO::from)
          .join(stream -> stream.sorted(
              Comparator.comparing(LocalPessoaRelatorioDTO::getCodigoLocal)
                  .thenComparing(LocalPessoaRelatorioDTO::getPapelPessoaLocal)));
   }

   private List<PessoaScpModel> buscarDadosPessoas(List<LocalTramitacaoPessoaModel> localPessoaLista) {
      // A person linked to several locals appears once per link here, so the code list can hold
      // repeats.
      List<Integer> codigos = localPessoaLista.stream()
          .map(LocalTramitacaoPessoaModel::getPessoa)
          .map(PessoaModel::getCodigo).toList();
      return ExecutorTransacaoBanco.buscarSemTransacaoBanco2(usuarioConexao, conexao ->
          pessoaControlador.consultaPessoasScpPorTipoBanco(conexao, codigos));
   }

   private List<LocalTramitacaoPessoaModel> pesquisarLocaisPessoa(String filter, SimNao somenteLocaisAtivos) {
      // The client id is resolved for the PESSOA shared table, not LOCAL_TRAMITACAO as in the
      // simple report.
      return ExecutorTransacaoBanco.buscarSemTransacao(usuarioConexao,
          conexao -> new PessoaLocalDAO(conexao).listarLocaisPessoasPorFiltroEAtividade(
              getIdClienteTabela(TabelasCompartilhadas.PESSOA), filter, somenteLocaisAtivos));
   }

   @Override
   public String getNomeArquivoJasper() {
      return "rptLocaisPessoasDetalhado.jasper";
   }

   @Override
   public String[] getColunas() {
      // These four headers are matched by position to LocalPessoaRelatorioDTO's declared field
      // order in XLSX, CSV and TXT output.
      return new String[]{"Código Local", "Nome Local", "Nome Pessoa", "Papel"};
   }

   /**
    * Spring injects all four collaborators through this single constructor.
    */
   public LocalRelatorioDetalhadoControlador(final TramitacaoProcessoSessaoJwt usuarioConexao,
         final PessoaControlador pessoaControlador, final RelatorioControlador relatorioControlador,
         final BrasaoControlador brasaoControlador) {
      this.usuarioConexao = usuarioConexao;
      this.pessoaControlador = pessoaControlador;
      this.relatorioControlador = relatorioControlador;
      this.brasaoControlador = brasaoControlador;
   }

   @Override
   public TramitacaoProcessoSessaoJwt getUsuarioConexao() {
      return usuarioConexao;
   }

   @Override
   public RelatorioControlador getRelatorioControlador() {
      return relatorioControlador;
   }

   @Override
   public BrasaoControlador getBrasaoControlador() {
      return brasaoControlador;
   }

}
