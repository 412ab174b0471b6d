/*
 * Builds the simple locals report, with one row per local holding its code and name.
 * gerarRelatorio loads the locals that match the filter and the active-only flag, converts each to
 * LocalRelatorioDTO and sorts them by local code. It then passes the list to the inherited format
 * dispatch. Checked failures are logged and rethrown as a business exception naming the format.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio.local;

import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpFormatoExportarRelatorio;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.LocalRelatorioDTO;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import jakarta.servlet.http.HttpServletResponse;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The bean name is the LOCAL category prefix "localRelatorio" followed by the SIMPLES constant
 * name.
 */
@Service("localRelatorioSIMPLES")
public class LocalRelatorioSimplesControlador extends LocalRelatorioControladorTemplate<LocalRelatorioDTO> implements UsuarioLogadoResolver {

   private static final Logger log = LoggerFactory.getLogger(LocalRelatorioSimplesControlador.class);
   private final TramitacaoProcessoSessaoJwt sessaoJwt;
   private final RelatorioControlador relatorioControlador;
   final BrasaoControlador brasaoControlador;

   @Override
   public void gerarRelatorio(TpFormatoExportarRelatorio formato, ParamsPaginacaoLocalDTO params, HttpServletResponse response) {
      try {
         // Sorting happens before dispatch, so every format receives the same order.
         List<LocalRelatorioDTO> dataSource = obterDataSourceLocais(params.comFilterConverter().getFilter(), params.getSomenteLocaisAtivos());
         gerarRelatorioPorFormato(formato, dataSource, response);
      } catch (IOException | ReflectiveOperationException | IntrospectionException e) {
         log.error(e.getMessage(), e);
         throw new TramitacaoProcessoBusinessException(String.format("Erro ao gerar relatório %s", formato));
      }
   }

   private List<LocalTramitacaoModel> pesquisarLocais(String filter, SimNao somenteLocaisAtivos) {
      // The client id is resolved for the LOCAL_TRAMITACAO shared table.
      return ExecutorTransacaoBanco.buscarSemTransacao(sessaoJwt,
          conexao -> new LocalTramitacaoDAO(conexao).listarLocaisPorNomeEAtividade(getIdClienteTabela(TabelasCompartilhadas.LOCAL_TRAMITACAO), filter, somenteLocaisAtivos));
   }

   private List<LocalRelatorioDTO> obterDataSourceLocais(String filter, SimNao somenteLocaisAtivos) {
      // Sorted ascending by the integer local code, so codes 7, 2, 5 come out as 2, 5, 7.
      return pesquisarLocais(filter, somenteLocaisAtivos).stream()
          .map(LocalRelatorioDTO::from)
          .sorted(Comparator.comparingInt(LocalRelatorioDTO::getCodigoLocal)).toList();
   }

   @Override
   public UsuarioLogado getUsuarioConexao() {
      return sessaoJwt;
   }

   @Override
   public String getNomeArquivoJasper() {
      return "rptLocaisSimples.jasper";
   }

   @Override
   public String[] getColunas() {
      // These two headers are matched by position to LocalRelatorioDTO's declared field order in
      // XLSX, CSV and TXT output.
      return new String[]{"Código", "Nome"};
   }

   /**
    * Spring injects the session, report controller and brasão controller through this single
    * constructor.
    */
   public LocalRelatorioSimplesControlador(final TramitacaoProcessoSessaoJwt sessaoJwt,
         final RelatorioControlador relatorioControlador, final BrasaoControlador brasaoControlador) {
      this.sessaoJwt = sessaoJwt;
      this.relatorioControlador = relatorioControlador;
      this.brasaoControlador = brasaoControlador;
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
