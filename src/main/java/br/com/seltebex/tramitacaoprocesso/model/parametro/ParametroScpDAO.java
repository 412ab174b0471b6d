/*
 * Reads blocking-parameter values from the SCP configuration tables with a JPQL query run on the
 * injected Conexao. Callers pass the parameter types as varargs or as a list, and each matching
 * value row becomes one ParametroScpVO that pairs the type with its value.
 */
package br.com.seltebex.tramitacaoprocesso.model.parametro;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroScpVO;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.TpParametroBloqueioCadastroScp;

import java.util.Arrays;
import java.util.List;

public class ParametroScpDAO {

    private final Conexao conexao;

    public List<ParametroScpVO> buscarParametrosBloqueioCadastroSCP(TpParametroBloqueioCadastroScp... tiposParametro) {
        return buscarParametrosBloqueioCadastroSCP(Arrays.asList(tiposParametro));
    }

    /**
     * The constructor expression names ParametroScpVO by its full class name, so a constructor
     * taking the type and an Integer must exist; the query has no entity or year filter, so each
     * requested type returns all of its value rows.
     */
    public List<ParametroScpVO> buscarParametrosBloqueioCadastroSCP(List<TpParametroBloqueioCadastroScp> tiposParametro) {
        ConsultaComParametros consulta = new ConsultaComParametros()
                .concatenar("SELECT new ")
                .concatenar(ParametroScpVO.class.getName()).concatenar("( ")
                .concatenar("  p.tipoParametro,")
                .concatenar("  pv.valor")
                .concatenar(") ")
                .concatenar("FROM ParametroValorScpModel pv ")
                .concatenar("JOIN pv.parametro p ")
                .concatenar("WHERE p.tipoParametro IN ( :tiposParametro ) ")
                .adicionarParametro("tiposParametro", tiposParametro);

        return conexao.buscar(consulta);
    }

    public ParametroScpDAO(final Conexao conexao) {
        this.conexao = conexao;
    }
}
