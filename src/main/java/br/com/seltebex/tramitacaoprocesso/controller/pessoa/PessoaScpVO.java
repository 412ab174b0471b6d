/*
 * Builds a flat view of a PessoaScpModel, holding strings plus a birth timestamp, by copying
 * fields in its constructor. Lombok supplies the accessors, equals/hashCode/toString and an empty
 * constructor for when fields are set one by one. Document fields are filled from the
 * physical-person or legal-person sub-record that matches the type.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PessoaScpVO {

	private String tipo;

	private String cpfCnpj;

	private String nome;

	private String cep;

	private String rua;

	private String numero;

	private String complemento;

	private String bairro;

	private String estado;

	private String cidade;

	private String pais;

	private String telefone;

	private String email;

	private String celular;

	/* Pessoa Juridica */
	private String nomeFantasia;

	/* Pessoa Fisica */
	private String rg;

	private Timestamp dataNascimento;
	
	private String site;

	/* Pessoa Juridica */
	private String inscricaoEstadual;

	private String inscricaoMunicipal;
	
	/**
	 * The argument must not be null, since it is read without a check. Type and state become their
	 * descriptions, or stay null when absent.
	 */
	public PessoaScpVO(PessoaScpModel pessoa) {
		if (pessoa.getTipoPessoa() != null)
			this.tipo = pessoa.getTipoPessoa().getDescricao();
		
		// Only the branch matching the type runs. For example, a FISICA person with no physical
		// sub-record keeps cpfCnpj, rg and dataNascimento null, and the legal-person fields also
		// stay null.
		if (TipoPessoa.FISICA.equals(pessoa.getTipoPessoa()) && pessoa.getPessoaFisica() != null) {
			this.cpfCnpj = pessoa.getPessoaFisica().getCpf();
			this.rg = pessoa.getPessoaFisica().getRg();
			this.dataNascimento = pessoa.getPessoaFisica().getDataNascimento();
		} else if (TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa()) && pessoa.getPessoaJuridica() != null){
			this.cpfCnpj = pessoa.getPessoaJuridica().getCnpj();
			this.nomeFantasia = pessoa.getPessoaJuridica().getNomeFantasia();
			this.inscricaoEstadual = pessoa.getPessoaJuridica().getInscricaoEstadual();
			this.inscricaoMunicipal = pessoa.getPessoaJuridica().getInscricaoMunicipal();
		}
		
		this.nome = pessoa.getNome();
		this.cep = pessoa.getCep();
		// The street comes from getEndereco, and site (below) comes from getEnderecoWeb.
		this.rua = pessoa.getEndereco();
		this.numero = pessoa.getNumero();
		this.complemento = pessoa.getComplemento();
		this.bairro = pessoa.getBairro();
		if (pessoa.getUf() != null)
		this.estado = pessoa.getUf().getDescricao();
		this.cidade = pessoa.getCidade();
		this.telefone = pessoa.getTelefone();
		this.email = pessoa.getEmail();
		this.celular = pessoa.getCelular();
		this.site = pessoa.getEnderecoWeb();
	}
}
