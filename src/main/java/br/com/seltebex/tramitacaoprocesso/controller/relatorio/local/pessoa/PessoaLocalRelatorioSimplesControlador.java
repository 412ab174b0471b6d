/*
 * Builds the simple person report, with one row per person and that person's count of linked
 * locations. gerarRelatorio prepares the paging parameters and fetches grouped person data through
 * PessoaLocalControlador, mapping with PessoaLocalMapper::montarPessoasLocaisDTO. It then sorts
 * and converts that data into PessoaRelatorioDTO rows before passing them to the inherited
 * gerarRelatorioPorFormato. The Jasper file, column headers and the two shared services reach the
 * template through the overrides.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.pessoa;

import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocaisVO;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocalControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocalMapper;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpFormatoExportarRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.LocalRelatorioControladorTemplate;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoTemplate;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.PessoaRelatorioDTO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import jakarta.servlet.http.HttpServletResponse;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Its bean name shares the prefix of the detailed report and ends in SIMPLES.
 */
@Service("pessoaLocalRelatorioSIMPLES")
public class PessoaLocalRelatorioSimplesControlador extends LocalRelatorioControladorTemplate<PessoaRelatorioDTO> {

    private static final Logger log = LoggerFactory.getLogger(PessoaLocalRelatorioSimplesControlador.class);

    final RelatorioControlador relatorioControlador;
    final BrasaoControlador brasaoControlador;

    private final PessoaLocalControlador pessoaLocalControlador;

    @Override
    public void gerarRelatorio(TpFormatoExportarRelatorio formato, ParamsPaginacaoLocalDTO params, HttpServletResponse response) {
        try {

            // The chain's return value is discarded and params itself is passed on, so these calls
            // are relied on to change params in place. The rename of the filter field nome to
            // pessoa.nome must come after the filter conversion it acts on.
            params
                    .comFilterConverter()
                    .comSortConverter()
                    .replaceAll(ParamsPaginacaoTemplate.OpcaoQuery.FILTER, "nome", "pessoa.nome");

            // Each element is a PessoaLocaisVO carrying at least a name and a location count,
            // which the sort below reads.
            var pessoasLocais = obterPessoasLocais(params);
            // Ordering happens here in memory rather than through the converted sort, so the
            // report always shows the highest location counts first.
            List<PessoaRelatorioDTO> dataSource = mapearParaDataSource(pessoasLocais);

            gerarRelatorioPorFormato(formato,dataSource, response);
        } catch (IOException | ReflectiveOperationException | IntrospectionException e) {
            log.error(e.getMessage(), e);
            throw new TramitacaoProcessoBusinessException(String.format("Erro ao gerar relatório %s", formato));
        }
    }

    private List<PessoaRelatorioDTO> mapearParaDataSource(List<PessoaLocaisVO> pessoasLocais) {
        // reversed() is applied before thenComparing, so only the count is descending and ties
        // fall back to an ascending name. For example, A with 3, C with 5 and B with 5 come out as
        // B, C, A.
        return pessoasLocais.stream()
                .sorted(Comparator.comparing(PessoaLocaisVO::getQuantidadeDeLocais)
                        .reversed()
                        .thenComparing(PessoaLocaisVO::getNome))
                .map(PessoaRelatorioDTO::new)
                .toList();
    }

    private List<PessoaLocaisVO> obterPessoasLocais(ParamsPaginacaoLocalDTO filtro) {
        // This call uses a different mapper than the detailed report, yielding per-person value
        // objects instead of report rows.
        return pessoaLocalControlador.listar(filtro, PessoaLocalMapper::montarPessoasLocaisDTO);
    }

    @Override
    public String getNomeArquivoJasper() {
        // This Jasper template is separate from the detailed report's
        // rptPessoasLocaisDetalhado.jasper.
        return "rptPessoasSimples.jasper";
    }

    @Override
    public String[] getColunas() {
        // These are three headers, against the detailed report's five.
        return new String[] {
            "Cód. Pessoa",
            "Nome Pessoa",
            "Qtd. Locais"
        };
    }

    public PessoaLocalRelatorioSimplesControlador(
        RelatorioControlador relatorioControlador,
        BrasaoControlador brasaoControlador, PessoaLocalControlador pessoaLocalControlador) {
        this.relatorioControlador = relatorioControlador;
        this.brasaoControlador = brasaoControlador;
        this.pessoaLocalControlador = pessoaLocalControlador;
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
