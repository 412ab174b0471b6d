/*
 * Builds the detailed person–location report. It has one row per entry returned by the
 * person–location listing, and leaves the per-format rendering to the inherited template.
 * gerarRelatorio first converts the filter and sort inside the paging parameters. It then fetches
 * the rows through PessoaLocalControlador, mapping them with
 * PessoaLocalMapper::montarPessoasLocaisRelatorioDTO, and hands them to gerarRelatorioPorFormato.
 * The template reaches the shared report and coat-of-arms services only through the two getters,
 * and it takes the Jasper file and column headers from the other overrides.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.pessoa;

import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocalControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocalMapper;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpFormatoExportarRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.LocalRelatorioControladorTemplate;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.PessoaLocalRelatorioDTO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import jakarta.servlet.http.HttpServletResponse;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The explicit bean name differs from the simple variant's only in its DETALHADO suffix, so the
 * two report beans are told apart by that suffix.
 */
@Service("pessoaLocalRelatorioDETALHADO")
public class PessoaLocalRelatorioDetalhadoControlador extends LocalRelatorioControladorTemplate<PessoaLocalRelatorioDTO> {

    private static final Logger log = LoggerFactory.getLogger(PessoaLocalRelatorioDetalhadoControlador.class);

    final RelatorioControlador relatorioControlador;
    final BrasaoControlador brasaoControlador;

    private final PessoaLocalControlador pessoaLocalControlador;

    @Override
    public void gerarRelatorio(TpFormatoExportarRelatorio formato, ParamsPaginacaoLocalDTO params, HttpServletResponse response) {
        try {
            // The converter calls are chained on params and their result is passed straight on, so
            // the filter and sort are converted before the listing runs.
            List<PessoaLocalRelatorioDTO> pessoasLocais = obterPessoasLocais(
                    params.comFilterConverter().comSortConverter()
            );

            // The rows go to the inherited method unchanged, in the order the listing returned
            // them; no extra sorting happens here.
            gerarRelatorioPorFormato(formato,pessoasLocais, response);
        } catch (IOException | ReflectiveOperationException | IntrospectionException e) {
            log.error(e.getMessage(), e);
            // The checked I/O, reflection and introspection failures are logged with their stack
            // trace and rethrown as one business exception whose message names only the requested
            // format, so callers never see the underlying cause.
            throw new TramitacaoProcessoBusinessException(String.format("Erro ao gerar relatório %s", formato));
        }
    }

    private List<PessoaLocalRelatorioDTO> obterPessoasLocais(ParamsPaginacaoLocalDTO params) {
        // The method reference picks the mapper that yields report rows directly, so no extra
        // mapping step is needed in this class.
        return pessoaLocalControlador.listar(params, PessoaLocalMapper::montarPessoasLocaisRelatorioDTO);
    }

    @Override
    public String getNomeArquivoJasper() {
        return "rptPessoasLocaisDetalhado.jasper";
    }

    @Override
    public String[] getColunas() {
        // Five headers are returned as a fresh array on every call, so a caller that changes the
        // array does not affect later reports.
        return new String[] {
                "Cód. Pessoa",
                "Nome Pessoa",
                "Cód. Local",
                "Nome Local",
                "Papel"
        };
    }

    /**
     * Constructor injection sets all three final fields; the inherited template uses the first two
     * through the getters below.
     */
    public PessoaLocalRelatorioDetalhadoControlador(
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
